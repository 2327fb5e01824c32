/*
 * Handles the alarm broadcast with action com.obnevio.action.RECEIVE_PRO_FOR_FREE. When
 * Evernote.isForeground() returns true, it posts a local notification offering the seven-day pro
 * gift; otherwise it only writes a log. Tapping the notification opens RedeemProMembershipActivity
 * with EXTRA_FROM_NOTIFICATION set to true, which lets that activity know it was reached by a tap
 * and record the click. On Android O and later the redeem7DayProId channel is created before
 * posting, because the builder below posts to that channel.
 */
package com.obnevio.freetrail.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.clj.fastble.utils.GeneralUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.NotificationUtil
import com.obnevio.R
import com.obnevio.freetrail.ui.RedeemProMembershipActivity

import logging3.Timber as LoggerManager

/**
 * This is used to notify the pro 7 days free
 */
class AlarmRedeem7DayProNtfReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Returning on a null context or intent keeps the rest of the method free of null checks,
        // and nothing is posted in either case.
        val ctx = context ?: return
        val iIntent = intent ?: return
        // Any other action is ignored, so this receiver reacts only to this one custom broadcast.
        if (iIntent.action != "com.obnevio.action.RECEIVE_PRO_FOR_FREE") {
            return
        }
        if (LoggerManager.isLoggable(3, null)) {
            LoggerManager.log(3, null, null,
                "AlarmRedeem7DayProNtfReceiver onReceive 收到广播 此时还未创建本地通知")
        }
        if (Evernote.isForeground()) {
            // 创建channel
            if (LoggerManager.isLoggable(3, null)) {
                LoggerManager.log(3, null, null,
                    "AlarmRedeem7DayProNtfReceiver AlarmRedeemProNtfReceiver createNotificationChannel ")
            }
            // NotificationChannel exists only from API 26. Creating a channel whose id already
            // exists leaves that channel in place, so repeating this on every broadcast does not
            // make duplicate channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //重要性
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(
                    "redeem7DayProId",
                    "免费领取7天专业会员",
                    importance
                )
                notificationChannel.description = ""
                val notificationManager =
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.createNotificationChannel(notificationChannel)
            }
            // 创建本地通知
            if (LoggerManager.isLoggable(3, null)) {
                LoggerManager.log(3, null, null,
                    "AlarmRedeem7DayProNtfReceiver onReceive 收到广播 app在后台,则创建本地通知")
            }
            if (LoggerManager.isLoggable(3, null)) {
                LoggerManager.log(3, null, null,
                    "AlarmRedeem7DayProNtfReceiver AlarmRedeemProNtfReceiver showNotification ")
            }
            // The tap intent carries EXTRA_FROM_NOTIFICATION=true. FLAG_ACTIVITY_NEW_TASK is
            // needed because the activity is started from outside any activity.
            val intent1 = Intent()
            intent1.setClass(context, RedeemProMembershipActivity::class.java)
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent1.putExtra(RedeemProMembershipActivity.EXTRA_FROM_NOTIFICATION, true)
            // With FLAG_UPDATE_CURRENT and the fixed request code DEFAULT_CODE, a later broadcast
            // reuses the same PendingIntent and refreshes its extras instead of creating another
            // one. Any further flags come from GeneralUtils.addFlagsForSdk.
            val contentIntent = PendingIntent.getActivity(
                context,
                RedeemProMembershipActivity.DEFAULT_CODE,
                intent1,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true)
            )
            val title = ctx.getString(R.string.notification_gift_vip_title)
            val content = ctx.getString(R.string.notification_gift_vip_content)
            // The channel id must match the one created above, or the notification will not show
            // on API 26 and later. setAutoCancel removes the notification once it is tapped.
            val notification: Notification =
                NotificationCompat.Builder(ctx, "redeem7DayProId")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_notification_normal)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .build()
            val accountManager = AccountUtils.accountManager()
            // NotificationUtil derives the id from the current account and the constant 82.
            // Posting again with the same id replaces the earlier notification instead of adding a
            // second one.
            val id = NotificationUtil.accountNotificationId(
                accountManager.getAccount(),
                82
            )
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.notify(
                id,
                notification
            )
            // 打个点
            Tracker.trackEvent(
                "app_push",
                "7day_pro",
                "show",
                null,
                mapOf(Pair("app_client", "adr"))
            )
        } else {
            // When isForeground() returns false, no notification is shown and only a debug log is
            // written.
            if (LoggerManager.isLoggable(3, null)) {
                LoggerManager.log(3, null, null,
                    "AlarmRedeem7DayProNtfReceiver onReceive 收到广播 app在前台,不创建本地通知")
            }
        }
    }
}
