/*
 * Carries copied mind map content: HTML, plain text, the source note guid and the resource hashes.
 * It converts this content into paste data for a target editor.
 */
package com.obnevio.mindmap.bean

import androidx.annotation.Keep
import com.evernote.note.composer.richtext.RichTextComposerCe

@Keep
data class MindMapCopyData(
    val html: String?,
    val plain: String?,
    val noteGuid: String?,
    val resources: List<CopyResourceData>?
) {
    /**
     * Returns null when there is no editor. Otherwise it maps each hash to the first attachment in
     * that hash's editor group, or to null; duplicate hashes collapse into one entry.
     */
    fun convertToPaste(editor: RichTextComposerCe?) = if (editor == null) {
        null
    } else {
        MindMapPasteData(
            html,
            plain,
            resources?.associate {
                Pair(it.hash, editor.attachments.getGroup(it.hash)?.firstOrNull())
            },
            noteGuid
        )
    }
}
