/*
 * Handles the delay, done and convert actions of a task reminder notification on the IntentService
 * worker thread. Each intent carries a TaskLocalReminderWrapper extra. Delay snoozes the task and
 * cancels the notification at once. Done and convert first load the task's rule, and when the rule
 * is convertible they open the task list instead. Otherwise done completes the task through
 * TaskDoneRunnable, whose result handler cancels the notification, and convert just cancels it.
 * The companion builds the button PendingIntents and holds the cancel helper that these paths
 * share.
 */
package com.obnevio.localreminder.service

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import com.clj.fastble.utils.GeneralUtils
import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.obnevio.localreminder.handler.TaskLocalReminderHandler
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import com.obnevio.task.TaskActivity
import com.obnevio.task.calendar.helper.logSyncAction
import com.evernote.Evernote
import com.evernote.util.DisplayUtil
import logging.LocalReminderLogger
import io.reactivex.internal.functions.Functions

private const val ACTION_TASK_DELAY = "com.obnevio.task.action.DELAY"
private const val ACTION_TASK_DONE = "com.obnevio.task.action.DONE"
private const val ACTION_TASK_CONVERT = "com.obnevio.task.action.CONVERT"
private const val EXTRA_TASK = "com.obnevio.task.extra.TASK"
/**
 * Passed as the index argument of completeTask in TaskDoneRunnable.
 */
internal const val ZERO_INDEX = 0

class TaskLocalReminderActionService : IntentService("com.obnevio.localreminder.service.TaskLocalReminderActionService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val localReminder = intent?.getSerializableExtra(EXTRA_TASK) as? TaskLocalReminderWrapper
        if (localReminder == null) {
            LocalReminderLogger.logInfo("localReminder is null when handle action:${intent.action}")
            return
        }

        // A copy with a cloned task, taken before any action runs. Each action passes it on, so
        // cancellation uses the task as it arrived.
        val cloned = localReminder.copy(task = localReminder.task.clone())

        when (intent?.action) {
            ACTION_TASK_DELAY -> {
                if (localReminder?.task != null) {
                    // Snoozes by DateUtils.HOUR_IN_MILLIS, which is 3,600,000 ms or one hour. The
                    // snooze uses the original task, while the cancel uses the clone.
                    TaskLocalReminderHandler.getSharedInstance().snoozeReminder(localReminder.task, DateUtils.HOUR_IN_MILLIS)
                    resolveAndCancel(cloned)
                }
            }
            ACTION_TASK_DONE -> {
                localReminder?.task?.run {
                    // Completion happens only when the rule check runs the runnable. The
                    // notification is then cleared by the result handler, not here.
                    checkRuleThenRun(
                            applicationContext,
                            this,
                            TaskDoneRunnable(
                                    this,
                                    applicationContext,
                                    cloned,
                                    this@TaskLocalReminderActionService
                            )
                    )
                }
            }
            ACTION_TASK_CONVERT -> {
                // When the task is not convertible, this path only logs and cancels the
                // notification.
                checkRuleThenRun(applicationContext, localReminder.task, Runnable { convertFromNotification(cloned, this) })
            }
        }
    }

    /**
     * Every path that ends a reminder goes through here. It only cancels the notification.
     */
    private fun resolveAndCancel(wrapper: TaskLocalReminderWrapper) {
        cancelNotification(wrapper)
    }

    private fun checkRuleThenRun(context: Context, task: Task?, runnable: Runnable) {
        if (task != null) {
            // Loads the task's rule asynchronously. The four subscribe arguments are onNext,
            // onError, onComplete and onSubscribe, and the last two do nothing. A load error is
            // only logged, so the action is dropped and the notification stays shown. A null task
            // also does nothing.
            TaskConvertPresenter.run { task.getTaskRule(null) }.subscribe(
                    {
                        // For a convertible rule, the task's list opens in TaskActivity instead of
                        // running the action, and the notification is not cancelled on this
                        // branch.
                        if (TaskConvertPresenter.isConvertible(it)) {
                            context?.run {
                                task?.run {
                                    TaskActivity.createIntent(context,
                                            taskListTitle,
                                            taskListId,
                                            this
                                    )?.run {
                                        logSyncAction("launch task list ${task?.taskListTitle} when task unconverted from task reminder notification")
                                        // Starting an activity from a non-activity context without
                                        // FLAG_ACTIVITY_NEW_TASK throws, so the retry adds that
                                        // flag. A second failure is swallowed.
                                        try {
                                            startActivity(this)
                                        } catch (e: Exception) {
                                            try {
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                startActivity(this)
                                            } catch (ignore: Exception) {
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            runnable.run()
                        }
                    },
                    { LocalReminderLogger.logInfo("failed to load task rule: ${it.message}") },
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
            )
        }
    }

    companion object {
        fun createDelayIntent(context: Context?, localReminder: TaskLocalReminderWrapper): PendingIntent {
            return createActionIntent(context, localReminder, ACTION_TASK_DELAY)
        }

        fun createDoneIntent(context: Context?, localReminder: TaskLocalReminderWrapper): PendingIntent {
            return createActionIntent(context, localReminder, ACTION_TASK_DONE)
        }

        /**
         * Runs once the rule check finds the task not convertible. It logs the title and cancels
         * the notification.
         */
        fun convertFromNotification(localReminder: TaskLocalReminderWrapper, service: TaskLocalReminderActionService) {
            LocalReminderLogger.logInfo("convert task:${localReminder.title} from task reminder notification")
            service.resolveAndCancel(localReminder)
        }

        /**
         * Called by TaskOperateResultHandler after the task completes.
         */
        fun dismissReminder(service: TaskLocalReminderActionService, localReminder: TaskLocalReminderWrapper) {
            service.resolveAndCancel(localReminder)
        }

        @JvmStatic
        fun cancelNotification(localReminder: TaskLocalReminderWrapper) {
            // Uses the app context so it works without a service. NotificationManager cancels only
            // the notification posted with this exact tag and id pair.
            DisplayUtil.getNotificationManager(Evernote.getAppContext())?.cancel(localReminder.uniqueReminderTag, localReminder.uniqueIntId)
        }

        /**
         * The request code is the wrapper's hashCode, which follows the task. FLAG_UPDATE_CURRENT
         * refreshes the extras of a matching PendingIntent, and delay and done stay distinct
         * because their actions differ.
         */
        private fun createActionIntent(context: Context?, localReminder: TaskLocalReminderWrapper, action: String): PendingIntent {
            val completeIntent = Intent(context, TaskLocalReminderActionService::class.java).apply {
                this.action = action
                putExtra(EXTRA_TASK, localReminder)
            }
            return PendingIntent.getService(context,
                    localReminder.hashCode(),
                    completeIntent,
                    GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true))
        }
    }
}
