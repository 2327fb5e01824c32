/*
 * On click, shows a progress dialog, tracks the action and builds a message-composer intent. It
 * then saves the draft so that ShareDraftCallback can start the intent.
 */
package com.evernote.ui

import android.view.View
import com.evernote.util.OfferTracker

class ShareClickListener(/* package */val fragment: NewNoteFragment<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showProgressDialog(3415)
        OfferTracker.track(fragment.mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat")
        val it = fragment.createMessageComposerIntent(null, 3825, true)
        // When saveDraft returns false, the dialog is hidden and the intent is started here at
        // once.
        if (!fragment.saveDraft(false, false, ShareDraftCallback(this, it))) {
            fragment.hideProgressDialog()
            fragment.startActivity(it)
        }
    }
}
