/*
 * Decides from a rule's active tasks whether the rule should be inactivated, and returns an
 * Observable for the next step. An empty list, or one where no task counts as due on or after the
 * operation task's day, leads to inactiveRule on the helper from
 * TaskMoveOperation.taskRuleHelperOf. Any other list emits true and leaves the rule alone.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logDataErrorOrDefault
import com.obnevio.task.calendar.helper.logSyncAction
import java.util.Calendar
import kotlin.jvm.internal.Lambda

internal class ActiveTasksLambda(
        private val taskRule: TaskRule,
        private val outer: TaskMoveOperation
) : Lambda<io.reactivex.ObservableSource<out Boolean>>(1), (List<Task>) -> io.reactivex.ObservableSource<out Boolean> {

    override fun invoke(activeTasks: List<Task>): io.reactivex.ObservableSource<out Boolean> {
        val yes = when {
            activeTasks.isEmpty() -> {
                // An empty list is logged as a data error and treated like a count of zero, so the
                // rule is inactivated.
                logDataErrorOrDefault(
                        """delete task inactivate rule:${taskRule.ruleGuid} for no active task in rule"""
                )
                true
            }
            else -> {
                // Counts tasks due after this task or on the same calendar day.
                val isInFuture = activeTasks.count {
                    // A task due at or before the reference time counts only if it falls on the
                    // same calendar day in the default time zone. For example, with a reference of
                    // 15:00 on day D, a task at 09:00 on D counts and one at 23:00 on D-1 does
                    // not.
                    if (it.dueTime <= outer.getTask().dueTime) {
                        val taskDay = Calendar.getInstance()
                        taskDay.timeInMillis = it.dueTime
                        val currentDay = Calendar.getInstance()
                        currentDay.timeInMillis = outer.getTask().dueTime
                        taskDay.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR) &&
                                taskDay.get(Calendar.MONTH) == currentDay.get(Calendar.MONTH) &&
                                taskDay.get(Calendar.DAY_OF_MONTH) == currentDay.get(Calendar.DAY_OF_MONTH)
                    } else {
                        true
                    }
                }
                logSyncAction("""there are $isInFuture task after ${outer.getTask().dueTime.formatTime()} in rule:${taskRule.ruleGuid}""")
                isInFuture == 0
            }
        }
        // Inactivation replaces the stream, so its result becomes the emitted Boolean.
        return if (yes) {
            TaskMoveOperation.taskRuleHelperOf(outer).inactiveRule(taskRule.ruleGuid ?: "")
        } else io.reactivex.Observable.just(true)
    }

}
