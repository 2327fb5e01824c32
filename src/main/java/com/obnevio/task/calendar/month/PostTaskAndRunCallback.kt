package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskOperateResult

/**
 * Posts the updated Task into MonthViewModel and optionally runs a follow-up callback.
 */
internal class PostTaskAndRunCallback(
    private val vm: MonthViewModel,
    private val task: Task,
    private val extraCallback: (() -> Unit)?
) : (TaskOperateResult) -> Unit {
    /**
     * The result is not inspected: the task passed in is posted whatever the outcome, then the
     * optional callback runs.
     */
    override fun invoke(result: TaskOperateResult) {
        vm.taskLiveData.postValue(task)
        extraCallback?.invoke()
    }
}
