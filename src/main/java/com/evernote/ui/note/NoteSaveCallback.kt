/*
 * Reacts to the end of a save-and-sync by leaving the note screen. Unchanged or skipped saves exit
 * as a finished save does, and an empty note finishes the activity.
 */
package com.evernote.ui.note

import com.evernote.validation.NoteValidationResult
import com.evernote.validation.error
import draft.DraftStatus

internal class NoteSaveCallback(private val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(fragment) {

    override fun onSaveFinished() {
        fragment.exitAfterSave()
    }

    override fun onSaveAborted(result: DraftStatus?) {
        // A null status is treated like a finished save.
        if (result == null) {
            fragment.exitAfterSave()
            return
        }
        // Only errors other than the two listed here are handled by the superclass's abort
        // handling.
        when (result.error) {
            NoteValidationResult.ValidationError.ERROR_NOTE_NOT_CHANGED -> fragment.exitAfterSave()
            NoteValidationResult.ValidationError.ERROR_EMPTY_NOTE -> fragment.finishActivity()
            else -> super.onSaveAborted(result)
        }
    }

    override fun onSaveSkipped() {
        fragment.exitAfterSave()
    }
}
