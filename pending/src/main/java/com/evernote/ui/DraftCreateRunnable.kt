/*
 * Creates the draft and keeps any exception's text instead of rethrowing it. It then checks
 * permissions and the notebook and posts both outcomes to DraftCreateResultRunnable on the
 * fragment's handler.
 */
package com.evernote.ui

import android.content.Intent

class DraftCreateRunnable(/* package */val fragment: NewNoteFragment<*>, /* package */val intent: Intent) : Runnable {

    override fun run() {
        // Draft is created here
        var draftError: String? = null
        try {
            fragment.createDraftObject(true)
        } catch (e: Exception) {
            NewNoteFragment.LOG.error("Draft creation failure" + e.toString(), e)
            draftError = e.toString()
        }

        // Checked even after a failed draft; if refreshPermissions fails, ensureNotebook is not
        // called.
        val exit = !fragment.refreshPermissions(false) || !fragment.ensureNotebook()
        fragment.mHandler.post(DraftCreateResultRunnable(this, exit, draftError))
    }
}
