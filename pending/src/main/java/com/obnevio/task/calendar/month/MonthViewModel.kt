package com.obnevio.task.calendar.month

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskCompletePresenter

class MonthViewModel(application: Application) : AndroidViewModel(application) {

    val taskLiveData = MutableLiveData<Task>()

    /**
     * The target state comes from the task itself. The outcome is delivered through
     * PostTaskAndRunCallback, which is bound to this view model and task.
     */
    fun completeTask(context: Context, task: Task) {
        val newTaskState = task.toCompleteState()
        TaskCompletePresenter(
            task, null,
            PostTaskAndRunCallback(this, task, null)
        ).completeTask(context, newTaskState, true)
    }
}
