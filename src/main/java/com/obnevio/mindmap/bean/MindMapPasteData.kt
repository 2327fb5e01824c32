/*
 * Paste-ready content whose resources map each hash to an editor attachment or to null.
 */
package com.obnevio.mindmap.bean

import androidx.annotation.Keep
import com.evernote.note.composer.Attachment

@Keep
data class MindMapPasteData(
    val html: String?,
    val plain: String?,
    val resources: Map<String, Attachment?>?,
    val noteGuid: String?
)
