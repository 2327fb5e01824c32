/*
 * Dispatches a tapped task action by code: 1 toggles completion, 2 updates priority through the
 * move operation, and 0 opens the task through the calendar launcher, while other codes do
 * nothing. Completion and priority changes reload the matrix data through a refresher handed to
 * each presenter.
 */
package com.obnevio.task.matrix

import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskCompletePresenter
import com.evernote.task.ui.presenter.TaskMoveOperation as TaskSavePresenter
import com.obnevio.task.calendar.helper.TaskCalendarLauncher
import com.obnevio.task.matrix.helper.trackEvent

/**
 * Handles actions on a task in the matrix (open, complete, save).
 */
internal class TaskActionListener(
    private val fragment: MatrixFragment
) : (Task, Int, Int) -> Unit {

    override fun invoke(task: Task, position: Int, action: Int) {
        when (action) {
            // A new presenter is built for each tap, bound to this task and its position.
            1 -> {
                val taskCompletePresenter =
                    TaskCompletePresenter(
                        task,
                        null,
                        DoneOperateRefresher(fragment.viewModel)
                    )
                taskCompletePresenter.completeTask(fragment.context, position, false)
                // The event name depends on isTaskFinished as read after completeTask returns.
                trackEvent(
                    "priority",
                    if (task.isTaskFinished) "task_done" else "task_undone",
                    "",
                    task.priorityLevel
                )
            }
            2 -> {
                val recurringPresenter = TaskSavePresenter(
                    task,
                    null,
                    RecurringOperateRefresher(fragment.viewModel)
                )
                recurringPresenter.updatePriority(
                    fragment.context,
                    position
                )
            }
            0 -> {
                // The request carries the task itself plus its guid, effective rule id and due
                // time, all taken from the same task.
                with(TaskCalendarLauncher) { fragment.launchTaskForResult {
                    context = fragment.context
                    this.task = task
                    taskGuid = task.guid
                    taskRuleGuid = task.effectiveRuleId
                    dueTime = task.dueTime
                    redirectFrom = 3
                } }
                trackEvent("priority", "task_click", "")
            }
        }
    }
}
