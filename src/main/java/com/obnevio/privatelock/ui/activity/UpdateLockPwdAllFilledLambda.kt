/*
 * Hides the password prompt on the change-password screen. The title status is then computed by
 * checking the fields in etList directly.
 */
package com.obnevio.privatelock.ui.activity

import android.view.View
import android.widget.TextView
import com.obnevio.R
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.privatelock.widget.LockTitle

internal class UpdateLockPwdAllFilledLambda(
        private val activity: UpdateLockPwdActivity,
        private val etList : List<LockPwdEditText>
) : (Boolean) -> Unit {
    override fun invoke(isAllFilled: Boolean) {
        activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
        // True only if no field in etList is empty. An empty etList also gives true.
        activity.findViewById<LockTitle>(R.id.lock_title_update_pwd).setStatus(
                !etList.any { item -> item.getPwdText().isEmpty() })
    }
}
