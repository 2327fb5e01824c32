/*
 * DraftSaver listener that finishes a pending attach after a draft save. It finishes on
 * completion, on save failure, or when onNoteSaved reports state 1 or 2. Finishing posts to the
 * fragment's handler, hides the progress dialog, then opens the gallery or records the uri. Any
 * other saved state only hides the dialog. onDone and onError do nothing.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.DraftSaver
import draft.DraftStatus

/**
 * Opens or records the given uri once the draft save has finished.
 */
internal class PendingAttachListener(
    private val fragment: NewNoteFragment<*>,
    private val openGallery: Boolean,
    private val uri: Uri,
    private val index: Int
) : DraftSaver.SaveListener {
    override fun onComplete() {
        finishAttach()
    }

    override fun onDone() {

    }

    override fun onError(msg: String) {

    }

    override fun onSaveFailed() {
        finishAttach()
    }

    override fun onNoteSaved(status: DraftStatus?) {
        // A null status, or any state other than 1 or 2, only hides the dialog.
        val shouldAttach = status != null && (status.state == 2
                || status.state == 1)
        if (shouldAttach) {
            finishAttach()
        } else {
            fragment.mHandler.post {
                if (fragment.isAttachedToActivity) {
                    fragment.hideProgressDialog()
                }
            }
        }
    }

    protected fun finishAttach() {
        // The work is posted to the handler and checks isAttachedToActivity when it runs, so a
        // detached fragment gets no dialog or navigation calls.
        fragment.mHandler.post {
            if (fragment.isAttachedToActivity) {
                fragment.hideProgressDialog()

                if (openGallery) {
                    // A negative index is clamped, for example -1 becomes 0, and 3 stays 3.
                    fragment.openImageGallery(uri, if (index < 0) 0 else index)
                } else {
                    fragment.recordUri(uri)
                }
            }
        }
    }

}
