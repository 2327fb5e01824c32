/*
 * Handles push SDK callbacks, mostly by logging them, and keeps a launcher badge count of
 * notifications that were shown but not yet clicked. A map in the companion object, keyed by
 * message id, gains an entry when a notification is shown and loses one when it is clicked. After
 * each change, updateBadge sends the map's size to the launcher. A shown notification that targets
 * the note review activity can also reschedule the note review job for the next configured time of
 * day, but only if that push is enabled in NOTE_REVIEW_CONFIG. That rescheduling runs at most once
 * per date key.
 */
package com.obnevio.xgpush.receiver

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.Log
import app.push.AppNotifyHelper
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import com.obnevio.noteReview.notifaction.NoteReviewPushService
import com.obnevio.noteReview.notifaction.formatDateKey
import logging2.Logger2
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

open class XgMessageReceiver : XGPushBaseReceiver() {

    companion object {
        protected val log = Logger2.forClass(XgMessageReceiver::class.java)
        /**
         * Every receiver instance shares this map, and its size is the badge number. A repeated id
         * overwrites its entry instead of adding one, so a message shown twice counts once. The
         * map lives only in memory and starts empty in each new process.
         */
        private val showedResults = ConcurrentHashMap<Long, XGPushShowedResult>()
    }

    /**
     * On devices whose Build.BRAND matches the compared brand (ignoring case), this sends
     * badgeCount through a launcher content-provider call. On all other devices it sends a
     * broadcast carrying the package name, launch activity and count. Exceptions on the provider
     * path are caught and printed, so they do not reach the caller.
     */
    private fun updateBadge(badgeCount: Int) {
        AppNotifyHelper.logDeviceModel()
        if ("HUAWEI".equals(Build.BRAND, ignoreCase = true)) {
            val context = Evernote.getAppContext()
            try {
                val launchActivityName = AppNotifyHelper.getLaunchActivityName(context)
                // If there is no launch activity name, the provider call is skipped and the badge
                // is left as it was.
                if (!TextUtils.isEmpty(launchActivityName)) {
                    val bundle = Bundle().apply {
                        putString("package", context.packageName)
                        putString("class", launchActivityName)
                        putInt("badgenumber", badgeCount)
                    }
                    context.contentResolver.call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        bundle
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val context = Evernote.getAppContext()
            val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
            intent.putExtra(
                "packageName",
                context.packageName
            );//该字段代表的是启动的包名
            intent.putExtra(
                "className",
                AppNotifyHelper.getLaunchActivityName(context)
            );//该字段代表应用的主Activity
            intent.putExtra("notificationNum", badgeCount);//该字段代表数字
            context.sendBroadcast(intent)
        }
    }

    override fun onRegisterResult(
        context: Context?,
        errorCode: Int,
        message: XGPushRegisterResult?
    ) {
        log.debug("onRegisterResult," + message + "i=" + errorCode, null)
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        log.debug("onUnregisterResult " + errorCode, null)
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {
        log.debug("onSetTagResult " + tagName, null)
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {
        log.debug("onDeleteTagResult " + tagName, null)
    }

    override fun onQueryTagsResult(
        context: Context?,
        errorCode: Int,
        tags: String?,
        extra: String?
    ) {
        log.debug("onQueryTagsResult ${tags},${extra}", null)
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        log.debug("onTextMessage $message", null)
    }

    override fun onNotificationClickedResult(
        context: Context?,
        message: XGPushClickedResult?
    ) {
        log.debug("onNotifactionClickedResult $message", null)
        // The clicked id is removed first and the remaining size is then sent, which lowers the
        // badge. For example, with ids 5 and 9 shown the badge is 2, and clicking 5 makes it 1. An
        // id never recorded as shown leaves the count unchanged, but the count is still sent
        // again.
        if (context != null && message != null) {
            val msgId = message.getMsgId()
            if(showedResults.containsKey(msgId)) {
                showedResults.remove(msgId)
            }
            updateBadge(showedResults.size)
        }
    }

    override fun onNotificationShowedResult(
        context: Context?,
        message: XGPushShowedResult?
    ) {
        if (context != null && message != null) {
            log.debug("onNotifactionShowedResult $message", null)
            // The message is stored before updateBadge runs, so the count includes the
            // notification just shown.
            showedResults[message.getMsgId()] = message
            Tracker.trackEvent("push_notification", "get", "${message.getMsgId()}", null)
            updateBadge(showedResults.size)
            // This needs the review push flag to be true (it defaults to false) and the
            // notification's activity to be the note review screen.
            if (AppPreferences.getPreferencesByName("NOTE_REVIEW_CONFIG").getBoolean("NOTE_REVIEW_PUSH_ENABLE", false) && message.activity == "com.obnevio.noteReview.ui.NoteReviewActivity") {
                val dateFormat = Calendar.getInstance()

                val cachedDateStr = AppPreferences.getPreferencesByName("NOTE_REVIEW_CONFIG").getString(
                    "NOTE_REVIEW_LAST_TIME",
                    ""
                ) ?: ""

                // The block below runs only when this key differs from the stored
                // NOTE_REVIEW_LAST_TIME. The block ends by storing the current key, so it runs
                // once per key value.
                val iden = formatDateKey(dateFormat)

                if (!TextUtils.equals(iden, cachedDateStr)) {

                    Log.d("XgMessageReceiver", "onNotificationShowedResult: target notification triggered......")

                    // 1073741831 is the job id of NoteReviewPushService
                    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(1073741831)

                    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                    val builder = JobInfo.Builder(1073741831, ComponentName(context, NoteReviewPushService::class.java))

                    // NOTE_REVIEW_PUSH_TIME is read as hour:minute text. If it is empty, the error
                    // is logged and no job is scheduled, so the job cancelled above stays
                    // cancelled.
                    val cachedTime = AppPreferences.getPreferencesByName("NOTE_REVIEW_CONFIG").getString("NOTE_REVIEW_PUSH_TIME", "")
                    if (TextUtils.isEmpty(cachedTime)) {
                        Log.e("NoteReviewPushService", "NoteReviewPushService schedule error: cachedTime is illegal: $cachedTime")
                    } else {
                        val dateFormat = Calendar.getInstance()

                        // For example, "21:30" splits into hour 21 and minute 30.
                        val hour = cachedTime?.split(":")?.get(0)?.toInt() ?: -1
                        val minute = cachedTime?.split(":")?.get(1)?.toInt() ?: -1

                        // If the configured time today is now or already past, the target moves to
                        // tomorrow. For example, with a push time of 21:30, a current time of
                        // 22:05 targets tomorrow at 21:30, while 20:00 targets today at 21:30.
                        if (dateFormat.get(Calendar.HOUR_OF_DAY) > hour || (dateFormat.get(Calendar.HOUR_OF_DAY) == hour && dateFormat.get(Calendar.MINUTE) >= minute)) {
                            dateFormat.add(Calendar.DAY_OF_MONTH, 1)
                        }
                        dateFormat[Calendar.HOUR_OF_DAY] = hour
                        dateFormat[Calendar.MINUTE] = minute

                        // Seconds and milliseconds are zeroed so the target falls exactly at the
                        // start of the minute.
                        dateFormat[Calendar.SECOND] = 0
                        dateFormat[Calendar.MILLISECOND] = 0
                        // The deadline is a relative delay in milliseconds from now until the
                        // target, so the job must run by the target time at the latest.
                        builder.setOverrideDeadline(
                            dateFormat.timeInMillis - System.currentTimeMillis()
                        )
                        // With no idle or charging requirement, neither condition holds the job
                        // back.
                        builder.setRequiresDeviceIdle(false)
                        builder.setRequiresCharging(false)

                        val bundle = PersistableBundle()
                        // The job receives the absolute target time in its extras under push_time.
                        bundle.putLong("push_time", dateFormat.timeInMillis)
                        builder.setExtras(bundle)

                        jobScheduler.schedule(builder.build())
                    }

                    // The key is written even when no job was scheduled, so an empty push time is
                    // not retried until the date key changes. commit writes synchronously.
                    val editor = AppPreferences.getPreferencesByName("NOTE_REVIEW_CONFIG").edit()
                    editor.putString("NOTE_REVIEW_LAST_TIME", formatDateKey(Calendar.getInstance()))
                    editor.commit()
                }
            }
        }
    }

    override fun onSetAccountResult(context: Context?, errorCode: Int, message: String?) {
        log.debug("onSetAccountResult " + message, null)
    }

    override fun onDeleteAccountResult(context: Context?, errorCode: Int, message: String?) {
        log.debug("onDeleteAccountResult " + message, null)
    }

    override fun onSetAttributeResult(context: Context?, errorCode: Int, message: String?) {
        log.debug("onSetAttributeResult " + message, null)
    }

    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, message: String?) {
        log.debug("onDeleteAttributeResult " + message, null)
    }
}
