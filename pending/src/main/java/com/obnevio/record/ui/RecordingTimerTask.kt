/*
 * Runs one tick of the recording countdown on the activity. When no time remains, it stops
 * recording and greys out the controls; otherwise it refreshes the timer display. Below the
 * low-time threshold, each tick also shows the upgrade prompt and logs and tracks an upsell
 * impression.
 */
package com.obnevio.record.ui

import android.view.View
import android.widget.TextView
import com.evernote.util.AccountUtils
import androidx.core.content.ContextCompat
import app.lanlevel.MediaHelper
import com.evernote.client.tracker.Tracker
import com.obnevio.R

class RecordingTimerTask(private val activity: RecordingActivity) : Runnable {
    override fun run() {
        // Zero or negative time ends recording, shows the not-started text in grey and disables
        // both buttons at half alpha. This branch skips updateRecordingTimer.
        if (activity.recordingTime <= 0) {
            activity.stopRecording()
            activity.timeTextView?.text = activity.getString(R.string.recording_not_started)
            activity.timeTextView?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.darker_gray
                )
            )
            activity.recordButton?.isEnabled = false
            activity.recordButton?.alpha = 0.5f
            activity.pauseButton?.isEnabled = false
            activity.pauseButton?.alpha = 0.5f

        } else {
            //录音时间少于5min时
            if (activity.recordingTime < 300000L) {
                // 300000 is five minutes in milliseconds, so a recordingTime of 120000 shows the
                // prompt while 300000 does not. The impression is logged and tracked again on
                // every tick below the threshold.
                activity.upgradeContainer?.visibility = View.VISIBLE
                // The upgrade text is hidden when AccountUtils.accountManager().account.accountInfo.isSuperVip() returns true, while its container stays
                // visible.
                activity.findViewById<TextView>(R.id.tv_upgrade)?.visibility =
                    if (AccountUtils.accountManager().account.accountInfo.isSuperVip()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                activity.updateTimerText()
                MediaHelper.logInfo("category: yx_ai_audio_recorder saw offerCode: ai_transcriptions_audio_leftless5min")
                Tracker.trackEvent(
                    "yx_ai_audio_recorder",
                    "saw_upsell",
                    "ai_transcriptions_audio_leftless5min",
                    null
                )
            }
            // Runs after the low-time block for any positive recordingTime.
            activity.updateRecordingTimer()
        }
    }
}
