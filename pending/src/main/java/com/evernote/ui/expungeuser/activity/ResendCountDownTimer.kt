package com.evernote.ui.expungeuser.activity

import android.os.CountDownTimer
import com.obnevio.R

// Counts down one minute in one-second steps before the code can be sent again.
class ResendCountDownTimer internal constructor(
    private val activity: VerifyExpungeUserActivity
) : CountDownTimer(60000L, 1000L) {
    override fun onFinish() {
        activity.setCodeButtonEnabled(true)
        activity.bindingOf().tvCodeButton.text = activity.getString(R.string.resend)
        // The activity's timer reference is cleared once the countdown ends.
        activity.clearCountDownTimer(null)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Seconds are truncated, so 59500 ms shows as "59s".
        activity.bindingOf().tvCodeButton.text = "${millisUntilFinished / 1000}s"
    }
}
