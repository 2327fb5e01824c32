/*
 * Turns the draft's save results into posted runnables. Saving, acceptance and a passing
 * validation each post SaveSuccessRunnable, while a failing validation posts SaveFailureRunnable.
 * uri, atIndex and index are kept for SaveSuccessRunnable to open the attachment.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.NoteDraft
import com.evernote.validation.NoteValidationResult

/* package */ class SaveCompletionListener(/* package */val fragment: NewNoteFragment<*>,
        /* package */val atIndex: Boolean, /* package */val uri: Uri, /* package */val index: Int) : NoteDraft.SaveCallback {

    override fun onSaved() {
        finishSave()
    }

    override fun onValidated(result: NoteValidationResult?) {
        // an unchanged note counts as valid
        var isValid = false
        // A null result counts as a failure.
        if (result != null) {
            val errorType = result.error
            if (errorType == NoteValidationResult.ValidationError.ERROR_NOTE_NOT_CHANGED
                    || errorType == NoteValidationResult.ValidationError.VALID) {
                isValid = true
            }
        }
        if (isValid) {
            finishSave()
        } else {
            fragment.mHandler.post(SaveFailureRunnable(this))
        }
    }

    override fun onAccepted() {
        finishSave()
    }

    /**
     * Errors and cancellation post nothing, so neither runnable runs for them.
     */
    override fun onError(message: String) {}

    override fun onCancelled() {}

    private fun finishSave() {
        fragment.mHandler.post(SaveSuccessRunnable(this))
    }
}
