/*
 * Finishes a history restore started from the preview screen. On success it removes the cached
 * resource files for the restored usn, clears the delegate's restoring state, hides the progress
 * and finishes the activity with RESULT_OK. On failure it clears the same state and shows a toast,
 * and the screen stays open.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.util.FileUtils2
import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.R

internal class NativeHistoryRestoreCallback(
    private val previewDelegate: NativeHistoryPreviewDelegate,
    private val noteGuid: String,
    private val content: NativeHistoryContent
) : NativeHistoryManager.ResultCallback {
    override fun onSuccess() {
        previewDelegate.getRepository().removeResourceFiles(noteGuid, content.usn)
        NativeHistoryPreviewDelegate.setRestoring(previewDelegate, false)
        NativeHistoryPreviewDelegate.dismissProgress(previewDelegate)
        previewDelegate.fragment.activity?.setResult(Activity.RESULT_OK)
        previewDelegate.fragment.activity?.finish()
    }

    override fun onFailure(failure: NativeHistorySaveOutcome) {
        NativeHistoryPreviewDelegate.setRestoring(previewDelegate, false)
        NativeHistoryPreviewDelegate.dismissProgress(previewDelegate)
        ToastUtils.show(R.string.native_note_history_restore_failed)
    }
}
