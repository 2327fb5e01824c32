/*
 * Opens a preview for the block the menu was raised on, choosing the target by event type, and
 * sends a tracking key through callback first. Link events open their href as given. Attachment
 * events go to the fragment's attachment viewer as a URI. Bookmark events open their URL after it
 * passes through httpToLocalUrl. Other events do nothing.
 */
package com.obnevio.peltelio.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.note.composer.richtext.ce.httpToLocalUrl
import com.evernote.util.MimeTypeResolver
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

// 查看
object PreviewOption : MenuOption(
    R.string.preview,
    { fragment: PelteLioFragment?,
        _: CeCommandDispatcher?,
        event: CeEvent?,
        callback: ((String) -> Unit)? ->
        when (event) {
            is LinkMenuEvent -> {
                callback?.invoke("associatednotes_bottom_preview")
                fragment?.openWebUrl(event.href)
            }

            is OpenAttachmentMenuEvent -> {
                // Only video attachments send a tracking key; other attachments open without one.
                if (MimeTypeResolver.isVideo(event.mime)) {
                    callback?.invoke("video_bottom_preview")
                }
                if (fragment != null) {
                    // Failures in URL conversion, parsing or viewing are printed and then dropped,
                    // so the listener still closes the dialog.
                    try {
                        val url = httpToLocalUrl(event.url)
                        val uri = Uri.parse(url)
                        fragment.viewAttachment(uri, event.mime)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            is BookmarkEvent -> {
                callback?.invoke("bookmark_bottom_preview")
                fragment?.openWebUrl(httpToLocalUrl(event.url)!!)
            }
            else -> Unit
        }
    }
)
