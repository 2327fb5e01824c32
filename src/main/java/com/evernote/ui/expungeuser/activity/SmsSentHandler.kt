/*
 * Reacts to an SMS send attempt: it dismisses loading, shows a toast for success or failure, and
 * starts the resend countdown only on success.
 */
package com.evernote.ui.expungeuser.activity

import android.widget.Toast
import com.obnevio.R
import fragmentdialog.dismissLoading

internal class SmsSentHandler(private val activity: VerifyExpungeUserActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.dismissLoading()
        Toast.makeText(
            activity,
            if (success) R.string.mobile_sent_sms_ok else R.string.mobile_sent_sms_fail,
            Toast.LENGTH_SHORT
        ).show()
        // On failure the countdown is not started.
        if (success) {
            activity.startCountDown()
        }
    }
}
