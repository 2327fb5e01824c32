/*
 * Handles attachment events only: it sends an audio or video tracking key, then calls the
 * fragment's insertRichText with the attachment's hash, reference and filename.
 */
package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypeResolver
import com.obnevio.R

object RenameOption : MenuOption(
    R.string.rename,
    { fragment, _, event, callback ->
        if (event is OpenAttachmentMenuEvent) {
            when {
                MimeTypeResolver.isAudio(event.mime) -> {
                    callback?.invoke("audio_buttom_click_rename")
                }
                MimeTypeResolver.isVideo(event.mime) -> {
                    callback?.invoke("video_bottom_rename")
                }
                else -> Unit
            }
            // Any exception from insertRichText is caught and discarded.
            runCatching {
                fragment?.insertRichText(event.hash, event.reference, event.filename)
            }
        }
    }
)
