/*
 * Save-and-sync callback for sharing. An aborted save with state 3 dismisses the dialog and shows
 * the empty-note toast. State 2 runs onShareReady, and a null result gets the base handling.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.R
import draft.DraftStatus

internal class NoteShareCallback(private val noteFragment: CeNoteFragment, private val onShareReady: Runnable) : CeNoteFragment.SaveAndSyncCallback(noteFragment) {
    override fun onSaveAborted(saveResult: DraftStatus?) {
        CeNoteFragment.LOG17.debug("onNoteShareClicked::onSaveAborted", null)
        if (saveResult != null) {
            if (saveResult.state == 3) {
                dismissDialog()
                ToastUtils.show(R.string.note_is_empty_share)
            } else if (saveResult.state == 2) {
                onShareReady.run()
            }
        } else {
            super.onSaveAborted(saveResult)
        }
    }

    /**
     * If the fragment allows sharing, an aborted background sync still finishes the save;
     * otherwise the base handling runs and a not-synced toast is shown.
     */
    override fun onBgSyncAborted() {
        CeNoteFragment.LOG17.debug("onNoteShareClicked::onBgSyncAborted", null)
        if (noteFragment.allowsSharing()) {
            finishSave()
        } else {
            super.onBgSyncAborted()
            ToastUtils.show(R.string.note_not_synced_try_again)
        }
    }
}
