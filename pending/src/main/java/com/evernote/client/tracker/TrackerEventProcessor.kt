package com.evernote.client.tracker

import app.event.EventProcessor
import com.evernote.android.arch.appstart.ProcessType as PostRunnable
import analytics.AnalyticsHit
import analytics.AnalyticsTracker

class TrackerEventProcessor(process: PostRunnable) :
    AnalyticsTracker(process)
{
    override fun handleEvent(event: EventProcessor.Event)
    {
        // Any event that is not an AnalyticsHit throws ClassCastException here.
        val analyticsHit = event as AnalyticsHit

        // ScreenView hits are tracked with null, so nothing from the hit itself reaches Tracker.
        when (analyticsHit) {
            is AnalyticsHit.Event2 ->
                Tracker.trackEvent(
                    analyticsHit.category,
                    analyticsHit.action,
                    analyticsHit.label,
                    analyticsHit.customDimensions
                )
            is AnalyticsHit.ScreenView ->
                Tracker.trackScreenView(null)
        }
    }
}
