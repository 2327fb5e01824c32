/*
 * Copies the content behind an editor menu and records which kind of menu it was. The work runs in
 * two independent stages. The first if-chain only sends tracking labels through track. The second
 * chooses how to copy: a link's href goes to the system clipboard, a mind-map block uses a
 * four-flag dispatcher copy plus a mode-tagged tracker event, and every other event, null
 * included, uses the plain dispatcher copy.
 */
package com.obnevio.peltelio.note.dialogs

import android.content.ClipData
import app.notes.NoteBlockType
import app.peltelio.tracking.PeltelioTracker
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.DisplayUtil as ClipboardUtils
import com.evernote.util.MimeTypeResolver
import com.obnevio.R
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

object CopyBlockAction : MenuOption(
    R.string.copy_block,
    CopyBlockHandler
) {
    private object CopyBlockHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            if (event is BookmarkEvent) {
                track?.invoke("bookmark_bottom_copy")
            } else if (event is ShowBlockMenuEvent) {
                // Only callout and code blocks have labels; other block types copy untracked. For
                // a callout, callout_bottom_copy is sent here and then dispatcher.copy() runs in
                // the final else.
                when (NoteBlockType.fromType(event.blockType)) {
                    NoteBlockType.CALLOUT -> {
                        track?.invoke("callout_bottom_copy")
                    }
                    NoteBlockType.CODE_BLOCK -> {
                        track?.invoke("codeblock_bottom_copy")
                    }
                    else -> {
                        // ignore
                    }
                }
            } else if (event is OpenAttachmentMenuEvent) {
                // Audio is tested before video. A mime that is neither sends no label but still
                // copies.
                when {
                    MimeTypeResolver.isAudio(
                        event.mime
                    ) -> {
                        track?.invoke("audio_buttom_click_copy")
                    }
                    MimeTypeResolver.isVideo(
                        event.mime
                    ) -> {
                        track?.invoke("video_bottom_copy")
                    }
                }
            }
            if (event is LinkMenuEvent) {
                track?.invoke("associatednotes_bottom_copy")
                // Link copying skips the dispatcher entirely. Any exception from getting the
                // clipboard or setting the clip is swallowed by runCatching, with nothing logged.
                runCatching {
                    val clipboard = ClipboardUtils.getClipboardManager(Evernote.getAppContext())
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText("Note link", event.href)
                    )
                }
            } else if (event is MindMapBlockMenuEvent) {
                dispatcher?.copy(true, true, true, true)
                // The tracked mode follows outlineModeEnabled, and a null fragment sends a null
                // note guid.
                PeltelioTracker.trackPeltelioEvent(
                    if (event.outlineModeEnabled) {
                        MindMapMode.OUTLINE
                    } else {
                        MindMapMode.MINDMAP
                    },
                    "note_editor_hover",
                    "tab_with_copy",
                    fragment?.getNoteGuid()
                )
            } else {
                dispatcher?.copy()
            }
        }
    }
}
