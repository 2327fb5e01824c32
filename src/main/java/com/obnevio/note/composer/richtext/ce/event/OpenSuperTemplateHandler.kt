package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.Tracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity

class OpenSuperTemplateHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is OpenSuperTemplateEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is OpenSuperTemplateEvent) {
            return
        }

        // runCatching keeps a tracking failure from stopping the gallery launch.
        runCatching {
            Tracker.trackEvent("s_Templates", "click_yx_templates_entrance", "click_uno_nullnote", null)
        }

        // A null fragment throws NullPointerException here. Null note and notebook GUIDs are
        // passed as empty strings. The space and new-note arguments are the ones the note's own
        // template button passes (CeNoteFragment.openTemplateGallery).
        val f = context.fragment!!
        TemplateGalleryActivity.launchPeltelio(
            f,
            f.getNoteGuid() ?: "",
            f.linkedNotebookGuid ?: "",
            f.velviTraGuid,
            f.velviTraName,
            f.isNewNote(),
            true,
            f.isEditable2
        )
    }
}
