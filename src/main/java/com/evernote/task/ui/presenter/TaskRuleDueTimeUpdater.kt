package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import io.reactivex.ObservableSource
import io.reactivex.internal.operators.observable.ObservableCreate
import kotlin.jvm.internal.Ref

private class TaskRuleDueTimeUpdater(
    private val task: Task,
    private val newStartDuTime : Ref.LongRef,
    private val taskRule : TaskRule,
    private val presenter : TaskMoveOperation
) : (Boolean) -> ObservableSource<out Boolean> {
    /**
     * The incoming Boolean is ignored; the outcome depends only on the task, the new start time
     * and the rule.
     */
    override fun invoke(it: Boolean): ObservableSource<out Boolean>  {
     // If the due time equals the new start time and is not an exception date of the rule, the
     // task is deleted by guid; otherwise it is saved.
     return if (task.dueTime == newStartDuTime.element &&
            with(RecurrenceRuleHelper) { taskRule.rfcExdate.parseDates() }.contains(task.dueTime).not()
    ) {
        TaskMoveOperation.taskHelperOf(presenter).deleteIfLoadLocalTask(task)
    } else {
        with(TaskMoveOperation.taskHelperOf(presenter)) {
            saveTask(task)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(false)
        }
    }
    }

}
