package com.obnevio.task.calendar.month

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskCompletePresenter
import com.evernote.task.ui.presenter.TaskMoveOperation
import com.obnevio.task.calendar.helper.TaskCalendarLauncher

class MonthViewModel(application: Application) : AndroidViewModel(application) {

    val taskLiveData = MutableLiveData<Task>()

    /**
     * The target state comes from the task itself. The outcome is delivered through
     * PostTaskAndRunCallback, which is bound to this view model and task.
     */
    fun completeTask(context: Context?, task: Task) {
        val newTaskState = task.toCompleteState()
        TaskCompletePresenter(
            task, null,
            PostTaskAndRunCallback(this, task, null)
        ).completeTask(context, newTaskState, true)
    }

    /** Stores the list that the month list's picker set on the task; the result posts the task. */
    fun updateTaskList(context: Context?, task: Task) {
        TaskMoveOperation(task, null, PostTaskAndRunCallback(this, task, null)).moveTask(context)
    }

    /** Stores the due time that the month list's picker set on the task (it was oldDueTime). */
    fun updateDueTime(context: Context?, task: Task, oldDueTime: Long) {
        TaskMoveOperation(task, null, PostTaskAndRunCallback(this, task, null))
            .updateDueTime(context, oldDueTime, true)
    }

    /**
     * Opens the task's detail screen, converting a repeat occurrence into its own task first; then
     * runs onOpened (the month screen reloads, as the conversion may have added a task).
     */
    fun openTask(context: Context?, task: Task, onOpened: () -> Unit) {
        TaskCalendarLauncher.launchFromReminder(context, task) { onOpened() }
    }
}
