/*
 * Mutates the event passed in, setting a fixed mindmap_editor category and the stored label.
 */
package com.obnevio.c2t

import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent

class MindMapAnalyticsLambda(private val statLabel: String) :
    (MindMapAnalyticsEvent) -> Unit {

    override fun invoke(mindMapAnalytics: MindMapAnalyticsEvent) {
        mindMapAnalytics.category = "mindmap_editor"
        mindMapAnalytics.label = statLabel
    }
}
