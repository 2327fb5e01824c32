/*
 * Counts down an ad and shows the remaining whole seconds on the activity's skip button, then
 * notifies the main activity when time runs out.
 */
package com.evernote.ui;

import android.os.CountDownTimer;

import com.obnevio.R;

final class AdCountDownTimer extends CountDownTimer {

    final HomeActivity activity;

    AdCountDownTimer(HomeActivity homeActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = homeActivity;
    }

    @Override
    public void onFinish() {
        this.activity.notifyMainActivity();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up to whole seconds. For example, 2300 ms gives 2.3 and then 3, and 400 ms gives
        // 1, so the label never reads 0 while time remains.
        long ceil = (long) Math.ceil(((float) millisUntilFinished) * 1.0f / 1000.0f);
        HomeActivity.LOG.info("ads_flow startAdCountDowntimer " + ceil + " " + millisUntilFinished, null);
        // With a non-positive remainder the button keeps its last text.
        if (ceil > 0) {
            this.activity.skipButton.setText(this.activity.getString(R.string.ad_skip, Long.valueOf(ceil)));
        }
    }
}
