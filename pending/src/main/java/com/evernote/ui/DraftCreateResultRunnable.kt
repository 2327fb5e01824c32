/*
 * Applies the outcome of DraftCreateRunnable. The progress dialog is hidden first in every case,
 * including when skip is set.
 */
package com.evernote.ui

import android.text.TextUtils
import android.widget.Toast
import com.evernote.util.ToastUtils

class DraftCreateResultRunnable/* package */(/* package */val runnable: DraftCreateRunnable, private val skip: Boolean, /* package */val draftError: String?) : Runnable {

    override fun run() {
        runnable.fragment.hideProgressDialog()
        if (skip) {
            return
        }
        // A detached fragment exits drafts. A missing draft or any error text is shown in a toast,
        // followed by cleanup and finishing the activity. Otherwise the new note starts from the
        // original intent, and then onNoteReady runs.
        if (!runnable.fragment.isAttachedToActivity) {
            runnable.fragment.exitDrafts2(true)
        } else if (runnable.fragment.draft == null || !TextUtils.isEmpty(draftError)) {
            // notify & exit
            val toast = ToastUtils.Builder(draftError, Toast.LENGTH_LONG)
            toast.build()
            toast.show()
            runnable.fragment.cleanupBeforeFinish()
            runnable.fragment.finishActivity()
        } else {
            // run post processing on success
            runnable.fragment.startNewNote2(runnable.intent)
            runnable.fragment.onNoteReady()
        }
    }
}
