/*
 * Reacts to recording state changes by swapping the pause icon, starting or stopping the
 * activity's timer, and setting or clearing the keep-screen-on window flag. RECORDING shows the
 * pause icon and keeps the screen on. PAUSED and STOPPED both stop the timer and show the play
 * icon. Only STOPPED also cancels the wave view and lets the screen turn off.
 */
package com.obnevio.record.ui

import android.view.WindowManager
import android.widget.ImageView
import com.obnevio.R

/**
 * 录音状态改变后的操作
 */
private class RecordingStateHandler(private val activity: RecordingActivity) : (RecordingState?) -> Unit {
    override fun invoke(state: RecordingState?) {
        // Unless in polish mode, every state change is ignored once recordingTime is zero or less,
        // so icons and the screen flag keep their last values.
        if (!activity.isPolish && activity.recordingTime <= 0) return

        when (state) {
            RecordingState.RECORDING -> {
                activity.recordButton?.findViewById<ImageView>(R.id.pause_icon)
                    ?.setImageResource(R.drawable.ic_pause)
                activity.startRecordingTimerIfNeeded()
                activity.window
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            RecordingState.PAUSED -> {
                activity.stopRecordingTimer()
                activity.recordButton?.findViewById<ImageView>(R.id.pause_icon)
                    ?.setImageResource(R.drawable.ic_play)
            }
            RecordingState.STOPPED -> {
                activity.stopRecordingTimer()
                activity.recordButton?.findViewById<ImageView>(R.id.pause_icon)
                    ?.setImageResource(R.drawable.ic_play)
                activity.audioNoteWaveView?.cancel()
                activity.window
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else -> {}
        }
    }
}
