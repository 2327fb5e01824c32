/*
 * Counts a span down in one-second steps and writes each remaining time, then zero at the end,
 * into the layout's time view using the layout's own formatter.
 */
package com.evernote.payment.countdown.view

import android.os.CountDownTimer

internal class CountDownTicker(
    millisInFuture: Long,
    private val layout: CountDownLayout
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        CountDownLayout.getTimeView(layout).text = CountDownLayout.formatCountDown(layout, millisUntilFinished)
    }

    override fun onFinish() {
        CountDownLayout.getTimeView(layout).text = CountDownLayout.formatCountDown(layout, 0)
    }
}
