/*
 * Runs as a scheduled job that reads a target time in milliseconds from the job extras and
 * registers one local notification for that moment through XGPushManager; tapping it opens
 * NoteReviewActivity. All work happens synchronously inside onStartJob, which returns false, so
 * the system treats the job as finished right away. onStopJob also returns false, so an
 * interrupted job is not rescheduled.
 */
package com.obnevio.noteReview.notifaction

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import com.tencent.android.tpush.XGLocalMessage
import com.tencent.android.tpush.XGPushManager
import com.obnevio.R
import java.util.Calendar

@SuppressLint("SpecifyJobSchedulerIdRange")
class NoteReviewPushService : JobService() {

    companion object {
        const val JOB_ID = 0
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d("NoteReviewPushService", "onStartJob: ")
        // A null params or null extras bundle falls back to -1, which ends the job below without
        // posting anything.
        val targetTime = params?.extras?.getLong("push_time") ?: -1L
        if (targetTime == -1L) {
            Log.e("NoteReviewPushService", "onStartJob: wrong targetTime")
            return false
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = targetTime
        val context = applicationContext



        // 注册本地推送
        val msgText = context.resources
        val msg = XGLocalMessage()
        msg.type = 1
        msg.title = msgText.getString(R.string.note_review_notification_title)
        msg.content = msgText.getString(R.string.note_review_notification_content)
        // Calendar.MONTH is zero-based, so the +1 turns, for example, index 2 into 3 before the
        // parts are joined as plain text.
        msg.date = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH)+1) + calendar.get(Calendar.DAY_OF_MONTH)

        // HOUR_OF_DAY gives the 24-hour value 0–23.
        msg.hour = calendar.get(Calendar.HOUR_OF_DAY).toString()
        msg.min = calendar.get(Calendar.MINUTE).toString()
        msg.action_type = 1
        msg.activity = "com.obnevio.noteReview.ui.NoteReviewActivity"

        msg.style_id = 0
        XGPushManager.addLocalNotification(context, msg)
        Log.d("ReviewNotification", "notifyReview: finish init push")
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

}
