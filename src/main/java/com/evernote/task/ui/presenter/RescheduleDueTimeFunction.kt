/*
 * Moves a task's start time onto the day of the rule's next due time and passes it to the rule
 * helper of a TaskMoveOperation. The result is also stored in the shared LongRef for the caller to
 * read.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import io.reactivex.ObservableSource
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class RescheduleDueTimeFunction(
    private val newStartDuTime: Ref.LongRef,
    private val task: Task,
    private val taskSavePresenter: TaskMoveOperation,
    private val taskRule: TaskRule
) : (Long) -> ObservableSource<out Boolean> {
    override fun invoke(nextDueTime: Long): ObservableSource<out Boolean> {
        // A next due time of zero or less keeps the current due time unchanged.
        newStartDuTime.element = if (nextDueTime > 0) {
            val nextPeriodStart = nextDueTime
            val periodStart = task.dueTime
            // Keep the time of day of the current due time, move it to the day of the next due time
            Calendar.getInstance().run {
                timeInMillis = nextPeriodStart
                val year = get(Calendar.YEAR)
                val month = get(Calendar.MONTH)
                val dayOfMonth = get(Calendar.DAY_OF_MONTH)
                timeInMillis = periodStart
                set(Calendar.MILLISECOND, 0)
                set(year, month, dayOfMonth)
                timeInMillis
            }
        } else {
            task.dueTime
        }
        return TaskMoveOperation.taskRuleHelperOf(taskSavePresenter).updateWhenDueTimeChange(task, taskRule, newStartDuTime.element)
    }
}
