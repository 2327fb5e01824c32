/*
 * Creates a draft on a worker thread and posts the outcome to the fragment's handler. There,
 * DraftResultTask hides the progress dialog and then stops, exits drafts, shows an error and
 * closes the activity, or starts the new note. A creation exception is caught, and its text is
 * passed to the result task instead of being thrown.
 */
package com.evernote.ui

import android.content.Intent
import android.widget.Toast
import com.evernote.util.ToastUtils

internal class DraftCreator (
    private val fragment: NewNoteFragment<*>,
    private val intent: Intent?,
) : Runnable {
    override fun run() {
        var errMsg: String? = null
        try {
            fragment.createDraftObject(true)
        } catch (ex: Exception) {
            NewNoteFragment.LOG.error("Draft creation failure" + ex.toString(), ex)
            errMsg = ex.toString()
        }
        
        // The session is prepared only if the permission refresh succeeds; either returning false
        // makes the result task stop right after hiding the dialog.
        val skipUI = !fragment.refreshPermissions(false) || !fragment.prepareNoteSession()
        fragment.mHandler.post(DraftResultTask(this, skipUI, errMsg))
    }

    class DraftResultTask(
        private val draftCreator: DraftCreator,
        private val skipUI: Boolean,
        private val errMsg: String?
    ) : Runnable {
        override fun run() {
            draftCreator.fragment.hideProgressDialog()
            if(skipUI) return
            if (!draftCreator.fragment.isAttachedToActivity) {
                draftCreator.fragment.exitDrafts2(true)
                return
            }
            // A message counts only when it is non-null and non-empty, so a null draft with no
            // exception still leads to the toast and exit.
            if (draftCreator.fragment.draft == null || errMsg?.isEmpty() == false) {
                val toast = ToastUtils.Builder(errMsg, Toast.LENGTH_LONG)
                toast.build()
                toast.show()
                draftCreator.fragment.discardUnsavedNoteAndExit()
                draftCreator.fragment.finishActivity()
                return
            }
            
            draftCreator.fragment.startNewNote2(draftCreator.intent)
            draftCreator.fragment.initNoteHeaderView()
        }

    }

}
