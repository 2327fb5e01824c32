package com.obnevio.peltelio.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.publicinterface.EvernoteLinks
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

object RelatedNoteAction : MenuOption(
    R.string.change_related_note,
    RelatedNoteHandler
) {
    private object RelatedNoteHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            // Only link menus are handled. The href is parsed as a note link and its note guid
            // goes to openRelatedNotes. Tracking fires even when fragment is null.
            if (event is LinkMenuEvent) {
                track?.invoke("associatednotes_bottom_editor")
                fragment?.openRelatedNotes(EvernoteLinks.getNoteGuid(Uri.parse(event.href)))
            }
        }
    }
}
