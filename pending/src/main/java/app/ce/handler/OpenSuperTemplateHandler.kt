/*
 * Handles template-entry events by recording an analytics click and opening the template gallery
 * with the note and notebook details of the event's fragment.
 */
package app.ce.handler

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity

class OpenSuperTemplateHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is OpenSuperTemplateEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is OpenSuperTemplateEvent) {
            // runCatching swallows any exception from tracking, so the gallery still opens.
            runCatching {
                AnalyticsTracker.trackEvent(
                    "s_Templates",
                    "click_yx_templates_entrance",
                    "click_uno_nullnote",
                    null
                )
            }

            // The fragment is asserted non-null. A null note guid or notebook guid becomes an
            // empty string before launch.
            TemplateGalleryActivity.launch(context.fragment!!, context.fragment.guidForNote?: "", context.fragment.notebookGuid?: "", context.fragment.isSpaceNote, context.fragment.isNoteOwned, context.fragment.isReadOnly2, true, context.fragment.isLinked)
        }
    }
}
