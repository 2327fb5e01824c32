/*
 * Reacts to input in the confirm-password field on the add-lock screen by updating the prompt and
 * the title status.
 */
package com.obnevio.privatelock.ui.activity

import android.view.View
import android.widget.TextView
import com.obnevio.R
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.privatelock.widget.LockTitle

internal class AddNoteBookConfirmPwdLambda(
        private val activity : AddNoteBookLockActivity
) : (Boolean) -> Unit {
    override fun invoke(isAllFilled: Boolean) {
        // The prompt is hidden on every call, whatever value arrives.
        activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
        // The status is true only when the confirm field has text and the caller reports that all
        // fields are filled.
        activity.findViewById<LockTitle>(R.id.lock_title_add).setStatus(
                activity.findViewById<LockPwdEditText>(R.id.lpet_confirm_pwd).getPwdText().isNotEmpty() && isAllFilled)
    }
}
