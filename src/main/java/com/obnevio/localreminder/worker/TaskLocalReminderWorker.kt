/*
 * Runs when a task reminder's scheduled work fires. It reloads the task with blocking database
 * calls on the worker thread and drops the reminder if the task is missing, inactive, done, moved
 * to another time or has a deleted rule. If the app is in the foreground or the device is active,
 * it posts a notification with open, done and delay-one-hour actions. Otherwise it starts the
 * reminder activity. For rule tasks flagged by TaskConvertPresenter.isConvertible, the
 * notification's intents are redirected to the task list.
 */
package com.obnevio.localreminder.worker

import android.app.PendingIntent
import android.content.Context
import android.text.format.DateUtils
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.evernote.Evernote
import com.evernote.task.ui.activity.TaskReminderActivity
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.localreminder.handler.TaskLocalReminderHandler
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import com.obnevio.localreminder.service.TaskLocalReminderActionService
import com.obnevio.task.TaskActivity
import com.obnevio.task.calendar.helper.TaskCalendarLauncher
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import logging.LocalReminderLogger
import app.task.TaskRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class TaskLocalReminderWorker(context: Context, workerParameters: WorkerParameters) :
    BaseReminderWorker<AbsLocalReminder>(context, workerParameters) {
    /**
     * Built on first access, one repository per worker instance.
     */
    private val dao by lazy {
        TaskRepository()
    }

    override fun handleReminder(localReminder: AbsLocalReminder) {
        val taskLocalReminder = localReminder as TaskLocalReminderWrapper
        // True when the app is in the foreground or the device is active. True takes the
        // notification path at the end; false starts the reminder activity.
        val isStopped = Evernote.isForeground() || DisplayUtils.isDeviceActive(applicationContext)
        // A run counts as a snooze when any tag of this work contains "snooze". Snoozes skip the
        // reminder-time checks further down.
        val isSnooze = tags.any {
            it.contains("snooze")
        }
        LocalReminderLogger.logInfo(
            "it's time to ${if (isSnooze) "snooze_remind" else "remind"}" +
                " task:${taskLocalReminder.title} with app stopped:$isStopped"
        )
        // blockingFirst blocks the worker thread. The exact lookup needs guid, effective rule id and
        // due time all to match.
        var dbTask = dao.getTaskWithDueTime(
            taskLocalReminder.task.guid,
            taskLocalReminder.task.effectiveRuleId,
            taskLocalReminder.task.dueTime
        ).blockingFirst()
        // An empty result from the exact lookup triggers a fallback search by the task's identity
        // within its rule, in the account's readable database. A null or empty fallback leaves
        // dbTask empty, and it is then skipped just below.
        if (dbTask.isEmptyTask()) {
            val taskByIdentifyInRule = dao.findTaskByIdentifyInRule(
                taskLocalReminder.task,
                AccountUtils.accountManager().account.databaseHelper.readableDatabase
            )
            if (taskByIdentifyInRule != null && !taskByIdentifyInRule.isEmptyTask) {
                LocalReminderLogger.logInfo("dbTask is empty, find task:${taskLocalReminder.title} in db by identifyInRule:${taskByIdentifyInRule.identifyInRule}")
                dbTask = taskByIdentifyInRule
            } else {
                LocalReminderLogger.logInfo("task:${taskLocalReminder.title} is still not found in db by identifyInRule")
            }
        }
        // The reminder goes on only when a task was found and its active field equals 0.
        if (dbTask.isEmptyTask || dbTask.active != 0) {
            LocalReminderLogger.logInfo("task:${taskLocalReminder.title} is not active or not found in db, skip")
            return
        }
        if (dbTask.taskState == 0) {
            LocalReminderLogger.logInfo("task:${taskLocalReminder.title} is already done in db, skip")
            return
        }

        if (!isSnooze) {
            if (!dbTask.isReminderTimeSet) {
                LocalReminderLogger.logInfo("task:${taskLocalReminder.title} in db has no reminder time, skip")
                return
            }

            // Only a positive value is compared; 0 or less lets the reminder proceed.
            val currReminderTimeFromTag = getImmediateReminderTime()
            // Example: work tagged for 9:00 whose db task now says 10:00 stops here. If 10:00 is
            // still ahead, fresh work is queued for it.
            if (currReminderTimeFromTag > 0 &&
                dbTask.reminderTime != currReminderTimeFromTag
            ) {
                LocalReminderLogger.logInfo("task:${taskLocalReminder.title} in db has different reminder time:${formatTime(dbTask.reminderTime)} with tag:${formatTime(currReminderTimeFromTag)}, skip")
                if (dbTask.reminderTime > System.currentTimeMillis()) {
                    TaskLocalReminderHandler.getSharedInstance()
                    // Reschedule the reminder at the reminder time stored in db
                    val taskWrapper = TaskLocalReminderWrapper(dbTask)
                    // The delay is measured from now; a reminder 30 minutes ahead gives 1,800,000
                    // ms.
                    val delay = taskWrapper.reminderTime - System.currentTimeMillis()
                    val requestBuilder = OneTimeWorkRequest.Builder(TaskLocalReminderWorker::class.java)
                        .setInputData(taskWrapper.toInputData())
                        .addTag(taskWrapper.uniqueReminderTag)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    // The new work carries its own reminder time in an immediate_ tag, like the
                    // one compared above.
                    requestBuilder.addTag("immediate_${taskWrapper.reminderTime}")
                    val request = requestBuilder.build()
                    LocalReminderLogger.logInfo(
                        "add ${taskWrapper.uniqueReminderTag} - ${taskWrapper.title} to TaskLocalReminderWorker" +
                            " remind at ${LocalReminderLogger.formatTime(taskWrapper.reminderTime)} by immediate"
                    )
                    // Unique work named by the reminder tag with REPLACE cancels any pending work
                    // under that name before queuing this request.
                    WorkManager.getInstance(Evernote.getAppContext())
                        .beginUniqueWork(taskWrapper.uniqueReminderTag, ExistingWorkPolicy.REPLACE, request)
                        .enqueue()
                }
                // Returns even when the db time has already passed, so a mismatched reminder never
                // alerts.
                return
            }
        }

        if (dbTask.hasEffectiveRuleId) {
            // A rule-based task also needs its rule, fetched with a blocking call. A rule flagged
            // rfcIsDeleted drops the reminder.
            val taskRule = TaskConvertPresenter.run { dbTask.getTaskRule(null) }.blockingFirst()
            if (taskRule.rfcIsDeleted) {
                LocalReminderLogger.logInfo("task:${taskLocalReminder.title} is deleted in db, skip")
                return
            }
        }
        if (isStopped) {
            LocalReminderLogger.logInfo("it's gonna remind task:${taskLocalReminder.title} in background")
            // This checks the rule of the wrapper's task, not dbTask's. The result is handed to
            // every pending-intent builder below.
            val isUnconvertedRule = TaskConvertPresenter.isConvertible(
                TaskConvertPresenter.run { taskLocalReminder.task.getTaskRule(null) }.blockingFirst()
            )
            showReminderNotification(taskLocalReminder) {
                setContentIntent(buildContentIntent(isUnconvertedRule, taskLocalReminder))

                // All-day tasks get empty text. Otherwise a due time without a time part uses the
                // all-day pattern. With a time part, the today, same-year and year patterns are
                // checked in that order.
                val dateText = with(taskLocalReminder.task) {
                    if (isAllDay) {
                        ""
                    } else {
                        SimpleDateFormat(
                            applicationContext.getString(
                                if (isIncludeTimeInDueTime) {
                                    if (DateUtils.isToday(dueTime)) {
                                        R.string.task_reminder_time_format_today
                                    } else if (Calendar.getInstance().run {
                                            val currYear = get(Calendar.YEAR)
                                            timeInMillis = dueTime
                                            currYear == get(Calendar.YEAR)
                                        }) {
                                        R.string.task_reminder_time_format
                                    } else {
                                        R.string.task_reminder_time_format_year
                                    }
                                } else {
                                    R.string.task_reminder_time_format_all_day
                                }
                            )
                            , Locale.getDefault()
                        ).format(dueTime)
                    }
                }
                setContentText(dateText)

                addAction(
                    R.drawable.checkmark,
                    applicationContext.getString(R.string.task_mark_as_done),
                    buildDoneIntent(isUnconvertedRule, taskLocalReminder)
                )

                addAction(
                    R.drawable.ic_task_reminder_delay,
                    applicationContext.getString(R.string.task_delay_one_hour),
                    buildDelayIntent(isUnconvertedRule, taskLocalReminder)
                )

                setTicker(taskLocalReminder.title)
            }
        } else {
            // The activity is started first with false as the flag. If that throws, it is tried
            // again with true, and a second failure is only logged.
            runCatching {
                applicationContext.startActivity(
                    TaskReminderActivity.createIntent(
                        applicationContext,
                        taskLocalReminder.task,
                        false
                    )
                )
            }.onFailure {
                // Retry with the new task flag
                runCatching {
                    applicationContext.startActivity(
                        TaskReminderActivity.createIntent(
                            applicationContext,
                            taskLocalReminder.task,
                            true
                        )
                    )
                }.onFailure {
                    LocalReminderLogger.logError("start task reminder activity with new task flag failed", it)
                }
            }
        }
    }

    /**
     * Tapping opens the task through the calendar launcher unless resolveTaskIntent swaps the
     * intent.
     */
    private fun buildContentIntent(isUnconvertedRule: Boolean, taskLocalReminder: TaskLocalReminderWrapper): PendingIntent? {
        return resolveTaskIntent(
            taskLocalReminder,
            isUnconvertedRule,
            createReminderPendingIntent(
                TaskCalendarLauncher.createTaskIntent(applicationContext, taskLocalReminder.task)
            )
        )
    }

    /**
     * The done intent comes from the action service and passes through the same swap as the tap
     * action.
     */
    private fun buildDoneIntent(isUnconvertedRule: Boolean, taskLocalReminder: TaskLocalReminderWrapper) =
        TaskLocalReminderActionService
            .createDoneIntent(applicationContext, taskLocalReminder).let { doneIntent ->
                resolveTaskIntent(taskLocalReminder, isUnconvertedRule, doneIntent)
            }

    /**
     * The delay intent is built the same way and can be swapped by resolveTaskIntent in the same
     * way.
     */
    private fun buildDelayIntent(isUnconvertedRule: Boolean, taskLocalReminder: TaskLocalReminderWrapper) =
        TaskLocalReminderActionService
            .createDelayIntent(applicationContext, taskLocalReminder).let { delayIntent ->
                resolveTaskIntent(taskLocalReminder, isUnconvertedRule, delayIntent)
            }

    // Unconverted rule tasks open the task list instead of the given intent
    private fun resolveTaskIntent(
        taskLocalReminder: TaskLocalReminderWrapper,
        isUnconvertedRule: Boolean,
        intent: PendingIntent?
    ): PendingIntent? {
        val task = taskLocalReminder.task
        // Both conditions must hold. A rule task with isUnconvertedRule false, or a task without
        // an effective rule id, keeps the given intent, which may be null.
        return if (task.hasEffectiveRuleId && isUnconvertedRule) {
            createReminderPendingIntent(
                TaskActivity.createIntent(applicationContext, task.taskListTitle, task.taskListId, task)
            )
        } else {
            intent
        }
    }
}
