/*
 * Pushes observed dialogue content into the command dispatcher. Null content is ignored while
 * conversion is unfinished and is replaced with an empty MNDialogueContent once conversion is
 * finished. Any other content is passed through unchanged.
 */
package com.obnevio.peltelio.note

import com.evernote.note.composer.richtext.ce.beans.MNDialogueContent
import app.lanlevel.MediaHelper

internal class DialogueContentObserver(private val fragment: AIMediaNoteFragment) :
    (MNDialogueContent?) -> Unit {
    override fun invoke(dialogueContent: MNDialogueContent?) {
        if (dialogueContent == null && !fragment.aiViewModel.isConvertFinished()) {
            MediaHelper.logInfo("observe dialogue content data is null, and convert task not finished, skip set")
            return
        }

        // Reached with null only once isConvertFinished is true.
        if (dialogueContent == null) {
            MediaHelper.logInfo("observe dialogue content data is null, skip set")
            fragment.commandDispatcher?.setOriginalContentData(MNDialogueContent())
            return
        }

        fragment.commandDispatcher?.setOriginalContentData(dialogueContent)
    }
}
