/*
 * Schedules WorkManager reminder jobs for tasks through one shared handler. Boot, time-change and
 * sync events all run scheduleTaskReminders, which loads the tasks whose reminders fall in the
 * range from getNextDayRange(). It enqueues one job per task, unless a matching snooze job is
 * already waiting. snoozeReminder moves one task to a later time, optionally shortened for
 * testing. Both paths meet in enqueueReminder, which names the work by the task's unique tag and
 * adds a "snooze_" or "immediate_" tag holding the original reminder time, which the snooze check
 * reads back.
 */
package com.obnevio.localreminder.handler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.task.model.Task
import com.evernote.util.AccountUtils
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import com.obnevio.localreminder.worker.TaskLocalReminderWorker
import com.obnevio.task.calendar.helper.formatTime
import app.task.TaskRepository
import rx.android.AndroidSchedulers as UiSchedulers
import logging.LocalReminderLogger
import schedulers.RxSchedulers
import java.util.concurrent.TimeUnit

class TaskLocalReminderHandler : ReminderHandler() {
    companion object {
        @Volatile
        private var instance: TaskLocalReminderHandler? = null

        @JvmStatic
        fun getSharedInstance(): TaskLocalReminderHandler {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second null check inside synchronized stops two threads from each creating a
            // handler.
            return instance ?: synchronized(this) {
                instance ?: TaskLocalReminderHandler().apply {
                    instance = this
                }
            }
        }
    }

    /**
     * Built lazily, so the repository exists only once a scheduling path runs.
     */
    private val reminderStore: TaskRepository by lazy {
        TaskRepository()
    }

    private fun scheduleTaskReminders() {
        val nextDayRange = getNextDayRange()
        // blockingFirst makes the caller wait for the query; any error becomes an empty list,
        // which is then logged as no tasks instead of thrown.
        val taskList: List<Task> = reminderStore
            .queryTasksInReminderRange(nextDayRange.first, nextDayRange.second)
            .subscribeOn(RxSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .onErrorReturnItem(arrayListOf())
            .blockingFirst()
        if (taskList.isEmpty()) {
            LocalReminderLogger.logIfEnabled(
                "no task in reminder range ${LocalReminderLogger.formatTime(nextDayRange.first)} - " +
                        LocalReminderLogger.formatTime(nextDayRange.second)
            )
        } else {
            taskList.forEach { task ->
                val workInfos = WorkManager
                    .getInstance(Evernote.getAppContext())
                    .getWorkInfosForUniqueWork(TaskLocalReminderWrapper(task).uniqueReminderTag)
                // get() blocks until WorkManager returns the infos for this task's unique work
                // name.
                val workInfoList: List<WorkInfo>? = workInfos.get()
                //如果已有有效的snooze提醒，不重复创建提醒
                val isSnooze =
                    if (!workInfoList.isNullOrEmpty()) {
                        // Only the first WorkInfo and its first tag containing "snooze" are
                        // examined.
                        val firstOrNull = workInfoList.first().tags.firstOrNull { it.contains("snooze") }
                        if (!firstOrNull.isNullOrEmpty()) {
                            // The suffix is the reminder time the snooze was made for: a
                            // "snooze_5000" tag with task.reminderTime 5000 keeps the snooze, but
                            // if the reminder moved to 6000 a fresh job is enqueued; a non-numeric
                            // suffix parses to 0.
                            val time = firstOrNull.substringAfterLast("_").toLongOrNull() ?: 0L
                            val second = time == task.reminderTime
                            LocalReminderLogger.logInfo("task:${task.title} has snooze reminder:$firstOrNull, current reminder time:${task.reminderTime}, is snooze available:$second")
                            second
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                if (!isSnooze) {
                    // Because enqueueReminder uses REPLACE, this overwrites any pending job under
                    // the same name.
                    enqueueReminder(TaskLocalReminderWrapper(task))
                }

            }
        }
    }


    override fun onBootMessage() {
        scheduleTaskReminders()
    }


    override fun onTimeChangedMessage() {
        scheduleTaskReminders()
    }

    /** After a task sync: rebuilds the next-day reminders from the synced tasks. */
    fun reloadReminders() {
        scheduleTaskReminders()
    }

    /**
     * After a task is saved or created: the next-day reminders are rebuilt on the handler's own
     * thread, so the caller (often the main thread) does not wait on the database or WorkManager.
     */
    fun refreshReminders() {
        requestTimeChangedCheck()
    }

    fun snoozeReminder(task: Task, delayInMillis: Long) {
        val isTemporaryReminderTask =
            AccountUtils.features().isPremiumUser() || AccountUtils.features().isDebugFeatureEnabled()
        // Premium or debug-feature accounts never get the speed-up; all others follow the test
        // preference.
        val isSnoozeSpeedUpAvailable =
            if (isTemporaryReminderTask) false else AppPrefs.TestPrefs.TASK_REMINDER_SNOOZE_SPEEDUP.value
        // Example: a 600,000 ms snooze fires 60,000 ms from now with speed-up and 600,000 ms from
        // now without; either way the result is an absolute time.
        val snoozeWorkTime = if (isSnoozeSpeedUpAvailable) {
            //speed up by 10 times
            delayInMillis / 10 + System.currentTimeMillis()
        } else {
            delayInMillis + System.currentTimeMillis()
        }
        if (isSnoozeSpeedUpAvailable) {
            LocalReminderLogger.logInfo("snooze ${task.title} remind from ${task.reminderTime.formatTime()} to ${snoozeWorkTime.formatTime()} with speed up 10 times")
        } else {
            LocalReminderLogger.logInfo("snooze ${task.title} remind from ${task.reminderTime.formatTime()} to ${snoozeWorkTime.formatTime()}")
        }
        //cancel current reminder if available
        cancelReminder(TaskLocalReminderWrapper(task).uniqueReminderTag)
        // A positive snoozeWorkTime sends enqueueReminder down its snooze branch, which delays to
        // that absolute time instead of the task's reminderTime.
        enqueueReminder(TaskLocalReminderWrapper(task), snoozeWorkTime)

    }

    // snoozeWorkTime大于0时按snooze时间提醒，否则按提醒时间
    private fun enqueueReminder(reminder: AbsLocalReminder, snoozeWorkTime: Long = 0L) {
        val isSnooze = snoozeWorkTime > 0L
        // The delay is the target time minus now, so a target already in the past gives a negative
        // value.
        val delay = (if (isSnooze) snoozeWorkTime else reminder.reminderTime) - System.currentTimeMillis()
        val requestBuilder = OneTimeWorkRequest.Builder(TaskLocalReminderWorker::class.java)
            .setInputData(reminder.toInputData())
            .addTag(reminder.uniqueReminderTag)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
        // The tag keeps reminder.reminderTime even for a snooze; scheduleTaskReminders compares
        // that value to decide whether the snooze is still valid.
        requestBuilder.addTag("${if (isSnooze) "snooze" else "immediate"}_${reminder.reminderTime}")
        val request = requestBuilder.build()
        LocalReminderLogger.logInfo(
            "add ${reminder.uniqueReminderTag} - ${reminder.title} to TaskLocalReminderWorker remind at " +
                    if (isSnooze) {
                        LocalReminderLogger.formatTime(snoozeWorkTime) + " by snooze"
                    } else {
                        LocalReminderLogger.formatTime(reminder.reminderTime) + " by immediate"
                    }
        )
        // REPLACE under the unique tag means a snooze replaces a pending immediate job for the
        // same task, and the reverse.
        WorkManager.getInstance(Evernote.getAppContext())
            .beginUniqueWork(reminder.uniqueReminderTag, ExistingWorkPolicy.REPLACE, request)
            .enqueue()
    }
}
