/*
 * Handles the feedback dialog's cancel button by dismissing the dialog and then sending one
 * tracker event for the pen note page.
 */
package com.obnevio.ralverix.feedback

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker

class FeedbackCancelListener(val owner: RalveRixFeedbackManager) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Tracker.trackEvent("yx_pen", "note_page", "click_more_feedback_admin_cancel", null)
    }
}
