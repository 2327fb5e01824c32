/*
 * Mutable holder of text content plus a nullable dialogue segment list that starts empty.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

@Keep
class MNDialogueContent {
    var content: String = ""
    var dialogueData: List<MNDialogueData>? = emptyList()
}
