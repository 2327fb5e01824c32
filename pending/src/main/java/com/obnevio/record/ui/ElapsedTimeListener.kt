/*
 * Multiplies each reported value by 1000, clamps it at zero, stores it on the activity, then
 * schedules a UI timer refresh.
 */
package com.obnevio.record.ui

internal class ElapsedTimeListener(private val activity: RecordingActivity) :
    (Long) -> kotlin.Unit {
    override fun invoke(elapsedTimeMillis: Long) {
        // 将秒数转换为毫秒，并确保不为负数
        activity.updateElapsedTime((elapsedTimeMillis * 1000).coerceAtLeast(0))

        // 更新UI
        activity.runOnUiThread(RecordingTimerTask(activity))
    }
}
