package com.obnevio.everheadset.ui.fragment

import android.app.Dialog
import com.obnevio.everscan.note.ResultCallback
import logging3.Timber as Logger

/**
 * The progress dialog is dismissed on both outcomes. Only success goes on to offer the saved-note
 * dialog.
 */
class DraftNoteCallback(
    private val dialog: Dialog,
    private val fragment: SoldeLioTranslateFragment
) : ResultCallback {

    override fun onSuccess(noteGuid: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote success $noteGuid -- ")
        }
        dialog.dismiss()
        // runOnUiThread runs the dialog at once on the main thread and posts it otherwise; a
        // removed fragment has no activity and skips it.
        fragment.activity?.runOnUiThread(ShowNoteDialogRunnable(fragment, noteGuid))
    }

    override fun onError(error: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranslateFragment draftNewNote failure $error")
        }
        dialog.dismiss()
    }
}
