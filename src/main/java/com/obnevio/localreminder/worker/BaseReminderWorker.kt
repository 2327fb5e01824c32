/*
 * Runs one reminder as a WorkManager job. doWork parses the reminder from the JSON input and
 * rejects it when its user id differs from the signed-in account's. It then hands the reminder to
 * the subclass's handleReminder, which decides whether the reminder is still due. If it is, the
 * subclass calls showReminderNotification with a block that fills in the content, building any tap
 * target through createReminderPendingIntent. getImmediateReminderTime lets a subclass compare the
 * time a job was scheduled for, carried in a work tag, with the time now stored.
 */
package com.obnevio.localreminder.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evernote.client.AccountUtils as AccountHelper
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.obnevio.R
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.obnevio.localreminder.model.ScheduleLocalReminderWrapper
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import com.evernote.util.DisplayUtil
import logging.LocalReminderLogger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseReminderWorker<T : AbsLocalReminder>(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        /**
         * Shared by every worker in the process, so each PendingIntent gets its own request code
         * and FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier reminder's intent. It
         * is seeded from the clock, so a process restart does not reuse earlier codes.
         */
        private val requestCodeCounter = AtomicInteger((System.currentTimeMillis() / 1000L).toInt())
    }

    /**
     * Applies the shared reminder styling first and runs the caller's block last, so the block can
     * override any of those settings and add the content it needs. The channel id joins
     * "remindersId" with the current account's sort key. The large icon comes from an OS version
     * check: one drawable on Nougat or later and another before it.
     */
    fun showReminderNotification(reminder: T, block: NotificationCompat.Builder.() -> Unit) {
        val builder = applicationContext.let { context ->
            ENNotificationsBuilder(context)
                .setChannelId(
                    "remindersId" + AccountHelper.getAccountSortKey(AccountUtils.accountManager().account)
                ).setCategory(NotificationCompat.CATEGORY_REMINDER).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setTicker(reminder.title)
                .setContentTitle(reminder.title).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true).setShowWhen(false).setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor(ContextCompat.getColor(context, R.color.new_evernote_green))
                .setSmallIcon(R.drawable.ic_notification_normal).setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources, if (CrashReporter.isNougatOrLater()) {
                            R.drawable.ic_reminder_green
                        } else {
                            R.drawable.reminder_asset
                        }
                    )
                ).let {
                    block.invoke(it)
                    it
                }
        }
        // The notification is posted under the reminder's tag and int id, so a later post with the
        // same pair replaces it. If no notification manager is returned, nothing is shown.
        DisplayUtil.getNotificationManager(applicationContext)?.notify(
            reminder.uniqueReminderTag,
            reminder.uniqueIntId,
            builder.build()
        )
    }

    /**
     * Each call takes a fresh code from the shared counter, so successive pending intents get
     * distinct request codes. A null intent is passed through unchanged. A non-null one gets
     * NEW_TASK because the activity is started from a worker rather than an activity.
     */
    fun createReminderPendingIntent(intent: Intent?): PendingIntent = PendingIntent.getActivity(
        applicationContext,
        requestCodeCounter.incrementAndGet(),
        intent?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        },
        com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true)
    )

    abstract fun handleReminder(reminder: T)

    /**
     * Reads the reminder time from a tag of the form "immediate_<time>", or 0 if there is none.
     */
    fun getImmediateReminderTime(): Long {
        // Takes the first tag containing "immediate" and parses the text after its first
        // underscore, so "immediate_5000" gives 5000. No tags, no matching tag, a non-numeric
        // suffix or any thrown error all yield 0.
        return try {
            tags.takeIf {
                it.isNotEmpty()
            }?.firstOrNull {
                it.contains("immediate")
            }?.substringAfter("_")?.toLongOrNull()
        } catch (tr: Throwable) {
            null
        } ?: 0L
    }

    override fun doWork(): Result {
        val inputData = inputData
        val localReminder = try {
            // A missing input string becomes empty, which JSONObject rejects. That error, like an
            // unknown type, is logged together with the whole input data and rethrown out of
            // doWork.
            val dataJson = inputData.getString("extra_local_reminder_json").orEmpty()
            // localReminderType picks the class that the same JSON is parsed into: 1 is task, 2 is
            // schedule and 3 is note. optInt returns 0 when the field is absent, which falls to
            // the error branch.
            when (val reminderType = JSONObject(dataJson).optInt("localReminderType")) {
                1 -> AbsLocalReminder.GSON.fromJson(
                    dataJson,
                    TaskLocalReminderWrapper::class.java
                )
                2 -> AbsLocalReminder.GSON.fromJson(
                    dataJson,
                    ScheduleLocalReminderWrapper::class.java
                )
                3 -> AbsLocalReminder.GSON.fromJson(
                    dataJson,
                    NoteLocalReminderWrapper::class.java
                )
                else -> throw IllegalArgumentException("Unknown reminder type: $reminderType")
            }
        } catch (throwable: Throwable) {
            LocalReminderLogger.logError(
                "Failed to parse local reminder from input data: $inputData",
                throwable
            )
            throw throwable
        }
        // A reminder stored for another user is never shown. The job ends as failed and carries
        // the reason under the "message" key of its output data.
        if (localReminder.userId != com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
            val message = "ignore ${localReminder.title} remind, userId not match, localReminder:" +
                "${localReminder.userId}, account:${AccountUtils.accountManager().account.userId}"
            val failureData = Data.Builder().putString("message", message).build()
            LocalReminderLogger.logError(message, null)
            return Result.failure(failureData)
        }
        (localReminder as? T)?.let {
            handleReminder(it)
        }
        return Result.success()
    }
}
