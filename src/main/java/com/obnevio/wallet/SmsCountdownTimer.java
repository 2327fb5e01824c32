/*
 * Drives the resend button during the SMS cooldown. On each tick it rewrites the label with the
 * seconds left, and when the countdown ends it restores the normal label, color and enabled state.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.obnevio.R;

class SmsCountdownTimer extends CountDownTimer {
    final WalletSecurityVerificationActivity activity;

    SmsCountdownTimer(WalletSecurityVerificationActivity activity,
                      long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.retrieveButton.setTextColor(Color.parseColor("#333333"));
        activity.retrieveButton.setText(R.string.retrieve);
        activity.retrieveButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,800 ms left shows as 59s.
        int countdown = (int) (millisUntilFinished / 1000);
        activity.retrieveButton.setText(countdown + "s 后可重新获取");
    }
}
