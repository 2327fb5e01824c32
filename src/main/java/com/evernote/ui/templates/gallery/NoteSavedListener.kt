/*
 * Receives each note-save result during template application and keeps the first saved note's guid
 * and peso flag on parent. It always asks parent to apply the next item for the same space, even
 * when errorMessage is set.
 */
package com.evernote.ui.templates.gallery

import com.evernote.util.QuickSendNoteSaver
import logging3.Timber as Logger

internal class NoteSavedListener(
    private val parent: TemplateApplier,
    private val space: TemplateApplier.SpaceArgument?,
    private val isPesoTemplate: Boolean
) : QuickSendNoteSaver.SaveCallback {

    override fun onSaveFinish(errorMessage: String?, noteGuid: String?, done: Boolean) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "Template applier saved note, error=$errorMessage, noteGuid=$noteGuid, done=$done")
        }
        // Only the first non-null guid is kept: if the first save gave a null noteGuid, the next
        // save fills the field instead.
        if (parent.savedNoteGuid == null) {
            parent.savedNoteGuid = noteGuid
            parent.savedIsPeso = isPesoTemplate
        }
        parent.applyNext(space)
    }

}
