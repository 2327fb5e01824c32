/*
 * Completes a task through TaskCompletePresenter and passes the result to a
 * TaskOperateResultHandler, which dismisses the notification via the service. The service runs it
 * only after the task's rule check allows it.
 */
package com.obnevio.localreminder.service

import android.content.Context
import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskCompletePresenter
import com.obnevio.localreminder.model.TaskLocalReminderWrapper

class TaskDoneRunnable(
        private val task: Task,
        private val context: Context,
        private val localReminder: TaskLocalReminderWrapper,
        private val service: TaskLocalReminderActionService
) : Runnable {
    override fun run() {
        TaskCompletePresenter(task, null, TaskOperateResultHandler(localReminder, service))
                .completeTask(context, ZERO_INDEX, false)
    }

}
