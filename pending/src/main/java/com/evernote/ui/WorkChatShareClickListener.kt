/*
 * Share click handler. It shows a progress dialog, tracks the action, builds a message-composer
 * intent, then saves the note in between before starting that intent.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.util.OfferTracker

internal class WorkChatShareClickListener(private val fragment: NewNoteFragment<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showProgressDialog(3415)
        OfferTracker.track(fragment.mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat")
        // The intent is built before the save, so the callback and the direct branch start the
        // same intent.
        val intent = fragment.createMessageComposerIntent(null, 3825, true)
        val encrypting = fragment.saveIntermediate(false, false, object : DraftSaver.SaveCallback {
            override fun onComplete() {
                fragment.mHandler.post {
                    // If the fragment was detached before the posted callback ran, the dialog is
                    // not hidden and the intent is not started.
                    if (fragment.isAttachedToActivity) {
                        fragment.hideProgressDialog()
                        fragment.startActivity(intent)
                    }
                }
            }
        })
        // When saveIntermediate returns false, the activity starts right here. Otherwise the save
        // callback starts it from the handler.
        if (!encrypting) {
            fragment.hideProgressDialog()
            fragment.startActivity(intent)
        }
    }
}
