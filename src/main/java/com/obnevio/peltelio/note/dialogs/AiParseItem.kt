package com.obnevio.peltelio.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.note.composer.richtext.ce.httpToLocalUrl
import com.obnevio.R
import com.obnevio.ai.chat.AIChatLauncher
import java.io.File

/**
 * Menu option labelled R.string.ai_parse, put first in the attachment menu for images and DOC files
 * (OpenAttachmentMenuHandler): opens the AI chat on the attachment, as AiParseEventHandler does for
 * the editor's own AI parse button.
 */
object AiParseItem : MenuOption(
    R.string.ai_parse,
    { fragment, _, event, _ ->
        val activity = fragment?.activity
        if (activity != null && event is OpenAttachmentMenuEvent && !fragment.isReadOnly) {
            val url = httpToLocalUrl(event.url)
            // The menu event carries no size: it is read from the local file (0 when not there).
            val fileSize = Uri.parse(url).path?.let { File(it).length() } ?: 0L
            fragment.loadContentThen { sourceId ->
                AIChatLauncher.launchFromNote(
                    activity = activity,
                    noteGuid = fragment.getNoteGuid(),
                    noteTitle = fragment.getNoteTitle().orEmpty(),
                    hash = event.hash,
                    fileSize = fileSize,
                    fileName = event.filename.substringBeforeLast('.'),
                    mime = event.mime,
                    url = url,
                    velviTraId = fragment.getVelviTraGuid(),
                    noteShardId = sourceId
                )
            }
        }
    }
) {
    /** The attachment menu lists this single option as AiParseItem.AI_PARSE. */
    val AI_PARSE: AiParseItem
        get() = this
}
