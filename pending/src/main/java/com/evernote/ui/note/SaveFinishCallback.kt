package com.evernote.ui.note

import draft.DraftStatus

internal class SaveFinishCallback(private val noteFragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback() {

    override fun onSaveAborted(saveResult: DraftStatus?) {
        // Null or status 2 ends editing, status 3 finishes the activity, and other statuses go to
        // the base handler.
        if (saveResult != null && saveResult.status != 2) {
            if (saveResult.status == 3) {
                noteFragment.finishActivity()
            } else {
                super.onNoteSaved(saveResult)
            }
        } else {
            noteFragment.finishEditing()
        }
    }

    override fun onComplete() {
        noteFragment.finishEditing()
    }

    override fun onSaveFailed() {
        noteFragment.finishEditing()
    }
}
