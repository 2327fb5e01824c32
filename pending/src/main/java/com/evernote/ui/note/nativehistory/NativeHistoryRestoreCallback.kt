package com.evernote.ui.note.nativehistory

import com.evernote.util.FileUtils2
import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.R

internal class NativeHistoryRestoreCallback(
    private val previewDelegate: NativeHistoryPreviewDelegate,
    private val noteGuid: String,
    private val content: NativeHistoryContent
) : FileUtils2.ResultCallback {
    /**
     * The restore is recorded before the activity finishes, and RESULT_OK reports it to the
     * activity that launched this screen.
     */
    override fun onSuccess() {
        previewDelegate.repository.markRestored(noteGuid, content.usn)
        previewDelegate.setRestoring(false)
        previewDelegate.dismissProgress()
        previewDelegate.fragment.activity?.setResult(Activity.RESULT_OK)
        previewDelegate.fragment.activity?.finish()
    }

    /**
     * The restoring flag is cleared and the progress is hidden, but the screen stays open.
     */
    override fun onFailure(failure: NativeHistorySaveOutcome) {
        previewDelegate.setRestoring(false)
        previewDelegate.dismissProgress()
        ToastUtils.show(R.string.native_note_history_restore_failed)
    }
}
