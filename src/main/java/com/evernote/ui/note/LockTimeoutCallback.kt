/*
 * Save-and-sync callback for a note-lock timeout. On completion it posts LockTimeoutRunnable to
 * the fragment's handler. An aborted save with state 2 or 3 leaves edit mode and releases the lock
 * at once.
 */
package com.evernote.ui.note

import draft.DraftStatus

internal class LockTimeoutCallback(val noteFragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(noteFragment) {

    override fun onSaveAborted(saveResult: DraftStatus?) {
        CeNoteFragment.LOG17.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
        if (saveResult != null) {
            if (saveResult.state == 3 || saveResult.state == 2) {
                noteFragment.exitEditMode()
                releaseNoteLock()
            }
        } else {
            // A null result gets the base handling; other non-null states do nothing here.
            super.onSaveAborted(saveResult)
        }
    }

    override fun onComplete() {
        noteFragment.mHandler.post(LockTimeoutRunnable(this))
    }

    fun releaseNoteLock() {
        // The isLocked check means nothing is cancelled or unlocked when the note holds no lock.
        if (noteFragment.getAccount().noteLockManager.isLocked(noteFragment.getNoteGuid2())) {
            CeNoteFragment.LOG17.debug("lock:note lock time out -- releasing the lock", null)
            // Auto-save is cancelled before the lock count is removed and the note is unlocked.
            noteFragment.cancelAutoSave()
            noteFragment.getAccount().noteLockManager.removeLockCount(noteFragment.getNoteGuid2())
            val lockManager = noteFragment.getAccount().noteLockManager
            lockManager.unlockNote(noteFragment.getNoteGuid2(), noteFragment.isLinkedFlag, noteFragment.isBusinessFlag, null)
        }
    }
}
