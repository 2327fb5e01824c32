/*
 * Save callback used before sharing. It decides whether sharing goes ahead once a save or
 * background sync is aborted.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.evernote.validation.NoteValidationResult
import com.evernote.validation.error
import draft.DraftStatus
import com.obnevio.R

internal class ShareSaveCallback(private val fragment: CeNoteFragment,
                                 private val callback: Runnable) : CeNoteFragment.SaveAndSyncCallback(fragment) {

    override fun onSaveAborted(result: DraftStatus?) {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onSaveAborted", null)
        // A null status goes to the superclass. For a non-null status, errors other than empty or
        // unchanged are ignored, and neither the superclass nor the callback is called.
        result?.let {

            when (it.error) {
                NoteValidationResult.ValidationError.ERROR_EMPTY_NOTE -> {
                    dismissDialog()
                    ToastUtils.show(R.string.note_is_empty_share)
                }
                NoteValidationResult.ValidationError.ERROR_NOTE_NOT_CHANGED -> {
                    // There is nothing new to save, so sharing goes ahead right away.
                    callback.run()
                }
                else -> {}
            }

        } ?: super.onSaveAborted(result)
    }

    override fun onBgSyncAborted() {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onBgSyncAborted", null)
        // If the note can be shared anyway, a failed sync still completes the save. Otherwise the
        // superclass handles the abort and the user is told to retry.
        if (fragment.allowsSharing()) {
            finishSave()
        } else {
            super.onBgSyncAborted()
            ToastUtils.show(R.string.note_not_synced_try_again)
        }
    }
}
