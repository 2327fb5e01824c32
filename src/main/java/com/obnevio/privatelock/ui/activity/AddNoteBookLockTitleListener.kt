/*
 * Sends the OK press on the add-lock title bar to the activity's static input-completed handler,
 * and makes the back press finish the activity.
 */
package com.obnevio.privatelock.ui.activity

import com.obnevio.privatelock.widget.LockTitle

class AddNoteBookLockTitleListener(private val activity : AddNoteBookLockActivity) : LockTitle.LockTitleCallback {
    override fun onOkClicked() {
        AddNoteBookLockActivity.onInputCompleted(activity)
    }

    override fun onBackClicked() {
        activity.finish()
    }
}
