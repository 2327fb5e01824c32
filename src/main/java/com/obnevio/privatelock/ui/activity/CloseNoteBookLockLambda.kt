/*
 * Hides the password prompt on the close-lock screen. It sets the title status straight from the
 * all-filled flag, with no separate check of the fields.
 */
package com.obnevio.privatelock.ui.activity

import android.view.View
import android.widget.TextView
import com.obnevio.R
import com.obnevio.privatelock.widget.LockTitle

internal class CloseNoteBookLockLambda(
        private val activity : CloseNoteBookLockActivity
) : (Boolean) -> Unit {
    override fun invoke(isAllFilled: Boolean) {
        activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
        activity.findViewById<LockTitle>(R.id.lock_title_close).setStatus(isAllFilled)
    }
}
