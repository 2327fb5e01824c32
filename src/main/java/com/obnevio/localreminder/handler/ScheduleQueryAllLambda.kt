/*
 * Enqueues a WorkManager job for each dirty reminder event whose reminder falls inside the
 * start-inclusive, end-exclusive range from getNextDayRange(). One-off events are tested through
 * computeRemindTime. Repeating events are grouped by a uid prefix, so that every cached occurrence
 * sharing that prefix is rechecked. Every hit goes through enqueueImmediateReminder.
 */
package com.obnevio.localreminder.handler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evernote.Evernote
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.ScheduleLocalReminderWrapper
import com.obnevio.localreminder.worker.ScheduleLocalReminderWorker
import com.obnevio.task.calendar.helper.ScheduleEventCacheDataHelper
import com.obnevio.task.util.computeRemindTime
import logging.LocalReminderLogger
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

suspend fun CalendarReminderHandler.queryAll() {
    val nextDayRange = getNextDayRange()
    val events = getHelper().loadReminderEvent()
    // Only dirty events are considered; groupBy puts one-off events under key false and repeating
    // ones under key true, and a missing key just skips that branch.
    events.filter { it.isDirty() }.groupBy { it.isRepeatEvent() }.apply {
        this[false]?.forEach {
            val reminderAt = computeRemindTime(
                it.eventStartTime,
                it.reminderType,
                it.reminderTime,
                false
            )
            // A reminder exactly at nextDayRange.second is not enqueued here.
            if (reminderAt < nextDayRange.second && reminderAt >= nextDayRange.first) {
                enqueueImmediateReminder(ScheduleLocalReminderWrapper(it))
            }
        }
        this[true]?.run {
            // 重复日程按uid前缀分组
            groupBy {
                val uid = it.eventUid
                if (uid.isNullOrEmpty()) {
                    ""
                } else {
                    try {
                        // Splits on any single '_', 'R', '|' or '@' and keeps the text before the
                        // first match, so "abc_2" and "abc@x" both group under "abc"; a failed
                        // split falls back to the empty-string key.
                        Pattern.compile("[_R|@]").split(uid)[0]
                    } catch (t: Throwable) {
                        ""
                    }
                }
            }.run {
                this.keys.forEach {
                    // Occurrences are reloaded from the cache by prefix, so occurrences that were
                    // not dirty are rescheduled too; only those with a nonzero reminderType that
                    // start inside the range are kept.
                    ScheduleEventCacheDataHelper.loadEventsByUid(it).filter { e ->
                        e.reminderType != 0 &&
                                e.eventStartTime >= nextDayRange.first &&
                                e.eventStartTime < nextDayRange.second
                    }.apply {
                        forEach { event ->
                            val startTime = event.eventStartTime
                            var endTime = event.reminderTime
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = startTime
                            val year = calendar[Calendar.YEAR]
                            val month = calendar[Calendar.MONTH]
                            val day = calendar[Calendar.DAY_OF_MONTH]
                            // 提醒时间的时刻放到日程开始的日期上
                            calendar.timeInMillis = endTime
                            calendar[Calendar.MILLISECOND] = 0
                            // Example: a start on day D at 09:00 and a reminderTime on an earlier
                            // day at 08:30 give D at 08:30, with milliseconds zeroed.
                            calendar.set(year, month, day)
                            endTime = calendar.timeInMillis
                            // This derived time is used only for the range test; the job's delay
                            // comes from the wrapper's own reminderTime.
                            if (endTime < nextDayRange.second && endTime >= nextDayRange.first) {
                                enqueueImmediateReminder(ScheduleLocalReminderWrapper(event))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds a one-shot ScheduleLocalReminderWorker job delayed by reminderTime minus now, so a
 * reminder 90,000 ms ahead waits 90,000 ms.
 */
private fun enqueueImmediateReminder(reminder: AbsLocalReminder) {
    val requestBuilder = OneTimeWorkRequest.Builder(ScheduleLocalReminderWorker::class.java)
        .setInputData(reminder.toInputData())
        .addTag(reminder.uniqueReminderTag)
        .setInitialDelay(reminder.reminderTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
    requestBuilder.addTag("immediate_${reminder.reminderTime}")
    val request = requestBuilder.build()
    LocalReminderLogger.logInfo(
        "add ${reminder.uniqueReminderTag} - ${reminder.title} to ScheduleLocalReminderWorker remind at " +
                LocalReminderLogger.formatTime(reminder.reminderTime) + " by immediate"
    )
    // With unique work named by uniqueReminderTag and REPLACE, a repeat call for the same reminder
    // swaps the pending job instead of adding a second one.
    WorkManager.getInstance(Evernote.getAppContext())
        .beginUniqueWork(reminder.uniqueReminderTag, ExistingWorkPolicy.REPLACE, request)
        .enqueue()
}
