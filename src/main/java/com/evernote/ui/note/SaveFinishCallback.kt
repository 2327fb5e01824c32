/*
 * Leaves edit mode when the save completes, background sync aborts, or the save aborts with a null
 * result or state 2. State 3 finishes the activity, and other states get the base handling.
 */
package com.evernote.ui.note

import draft.DraftStatus

internal class SaveFinishCallback(private val noteFragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(noteFragment) {

    override fun onSaveAborted(saveResult: DraftStatus?) {
        if (saveResult != null && saveResult.state != 2) {
            if (saveResult.state == 3) {
                noteFragment.finishActivity()
            } else {
                super.onSaveAborted(saveResult)
            }
        } else {
            noteFragment.exitEditMode()
        }
    }

    override fun onComplete() {
        noteFragment.exitEditMode()
    }

    override fun onBgSyncAborted() {
        noteFragment.exitEditMode()
    }
}
