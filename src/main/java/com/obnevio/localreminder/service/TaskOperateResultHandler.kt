/*
 * Result callback for TaskCompletePresenter. Whatever result it receives, it logs that result with
 * the task title and dismisses the reminder notification through the service.
 */
package com.obnevio.localreminder.service

import com.evernote.task.ui.presenter.TaskOperateResult
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import logging.LocalReminderLogger

class TaskOperateResultHandler(
        private val localReminder: TaskLocalReminderWrapper,
        private val service: TaskLocalReminderActionService
) : (TaskOperateResult) -> Unit {
    override fun invoke(it: TaskOperateResult) {
        LocalReminderLogger.logInfo("complete task:${localReminder.title} from task reminder notification,result:$it")
        TaskLocalReminderActionService.dismissReminder(service, localReminder)
    }
}
