/*
 * Receives each save result from the note saver, records the first saved note's guid and editor
 * flag on the applier, then asks the applier to import its next pending note.
 */
package com.evernote.ui.templates.gallery

import com.evernote.util.QuickSendNoteSaver
import logging3.Timber as Logger

class NoteSaveCallback(
    private val applier: TemplateApplier,
    private val isPeso: Boolean,
    private val spaceArgument: TemplateApplier.SpaceArgument?
) : QuickSendNoteSaver.SaveCallback {

    override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Template applier saved note, error=$error, noteGuid=$noteGuid, done=$done")
        }

        // Filled only while no guid is recorded; a save that reports a null guid leaves the slot
        // open for a later save.
        if (applier.savedNoteGuid == null) {
            applier.savedNoteGuid = noteGuid
            applier.savedIsPeso = isPeso
        }

        applier.applyNext(spaceArgument)
    }
}
