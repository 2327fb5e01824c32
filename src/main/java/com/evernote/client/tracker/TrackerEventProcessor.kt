/*
 * Forwards analytics hits to Tracker: Event hits pass their category, action, label and custom
 * dimensions to trackEvent, while ScreenView hits call trackPageView with null, dropping any
 * screen data.
 */
package com.evernote.client.tracker

import com.evernote.android.arch.appstart.ProcessType as PostRunnable
import analytics.AnalyticsHit
import analytics.AnalyticsTracker

class TrackerEventProcessor(process: PostRunnable) :
    AnalyticsTracker(process)
{
    override fun handleEvent(event: AnalyticsHit)
    {
        val analyticsHit = event as AnalyticsHit

        // Hits that are neither Event nor ScreenView match no branch and are not tracked.
        when (analyticsHit) {
            is AnalyticsHit.Event ->
                Tracker.trackEvent(
                    analyticsHit.category,
                    analyticsHit.action,
                    analyticsHit.label,
                    analyticsHit.customDimensions
                )
            is AnalyticsHit.ScreenView ->
                Tracker.trackPageView(null)
        }
    }
}
