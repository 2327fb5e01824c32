/*
 * Reads a note's original text, parses it as JSON into MNDialogueContent with fastjson, and posts
 * the result to dialogueLiveData. Empty text posts null. A parse error or any other throw also
 * posts null after logging.
 */
package com.obnevio.peltelio.note.presenter

import com.alibaba.fastjson.JSON
import com.evernote.note.composer.richtext.ce.beans.MNDialogueContent
import app.lanlevel.MediaHelper

fun AiMediaNoteViewModel.fetchDialogueContent(noteGuid: String, isLinked: Boolean) {
    try {
        val originalText = getOriginalText(noteGuid, isLinked)
        val dialogueContent = if (originalText.isEmpty()) {
            MediaHelper.logErrorIgnoringCause("Original text is empty for note $noteGuid")
            null
        } else {
            JSON.parseObject(originalText, MNDialogueContent::class.java)
        }
        dialogueLiveData.postValue(dialogueContent)
    } catch (e: Throwable) {
        dialogueLiveData.postValue(null)
        MediaHelper.logError("Failed to fetch dialogue content for note $noteGuid", e)
    }
}
