/*
 * Copies a bookmark's url to the system clipboard under the label Bookmark link, after sending
 * bookmark_bottom_copylink through track. Any other event type, or null, does nothing.
 */
package com.obnevio.peltelio.note.dialogs

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.util.DisplayUtil as ClipboardUtils
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

object CopyLinkAction : MenuOption(
    R.string.copy_link,
    CopyLinkHandler
) {
    private object CopyLinkHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            if (event is BookmarkEvent) {
                track?.invoke("bookmark_bottom_copylink")
                // Unlike the link copy in CopyBlockAction, this is not inside runCatching, so a
                // clipboard exception reaches the caller.
                val clipboard = ClipboardUtils.getClipboardManager(Evernote.getAppContext())
                clipboard.setPrimaryClip(ClipData.newPlainText("Bookmark link", event.url))
            }
        }
    }
}
