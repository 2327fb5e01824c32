/*
 * Forwards a mind-mapping analytics event from the editor to the Tracker. It copies the event's
 * label, category and action, and adds the note ID and the current account's user ID as
 * parameters.
 */
package com.obnevio.note.composer.richtext.ce.event

import analytics.AnalyticsDimension
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.client.tracker.Tracker
import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent

class MindMappingAnalyticsHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean =
        ceEvent is MindMappingAnalyticsEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is MindMappingAnalyticsEvent) {
            return
        }
        val action = ceEvent.action
        MindMapAnalyticsEvent().let {
            it.label = ceEvent.label
            it.category = ceEvent.category
            val id = context.fragment?.getNoteGuid()
            // A missing fragment or note GUID is sent as an empty note ID rather than dropping the
            // event.
            it.addParam(Pair(AnalyticsDimension.NOTE_ID, id ?: ""))
            it.addParam(Pair(AnalyticsDimension.USER_ID, com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()))
            Tracker.trackEvent(it.category, action, it.label, it.params, null)
        }
    }
}
