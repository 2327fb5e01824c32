/*
 * Decides, after a recurring task is deleted, whether its rule should be made inactive, based on
 * the rule's remaining active tasks. If none are left, the rule is inactivated. For apply type 2
 * it is inactivated when the only active task is the one deleted. For apply type 3 it is
 * inactivated when the deleted task is the single earliest one.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import com.evernote.task.model.Task
import io.reactivex.ObservableSource
import io.reactivex.Observable as Observable2
import kotlin.jvm.internal.Lambda
import com.obnevio.task.calendar.helper.logDataErrorOrDefault
import com.obnevio.task.calendar.helper.logSyncAction

internal class DeleteRuleDecision(
    private val presenter: TaskDeletePresenter,
    private val applyType: Int
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<List<Task>, ObservableSource<out Boolean>> {

    /**
     * A missing rule guid is sent to inactiveRule as "". When the rule is kept, the method emits
     * true so the caller's combined result is not lowered.
     */
    override fun invoke(activeTasks: List<Task>): ObservableSource<out Boolean> {
        var mayInactiveRule = false
        // An empty list is checked before the apply type, so any type inactivates a rule that has
        // no active tasks.
        if (activeTasks.isEmpty()) {
            mayInactiveRule = true
            "delete task inactivate rule:${presenter.rule?.ruleGuid} for no active task in rule".logSyncAction()
        } else if (applyType == 2 && activeTasks.size == 1) {
            // A virtual occurrence is matched by due time because it is compared by time rather
            // than by guid, while a stored task is matched by guid.
            mayInactiveRule = if (presenter.task.isVirtual) {
                presenter.task.dueTime == activeTasks.single().dueTime
            } else {
                activeTasks.single().guid == presenter.task.guid
            }
            "delete task inactivate rule:${presenter.rule?.ruleGuid} for only one active task and apply delete current".logSyncAction()
        } else if (applyType == 3) {
            // Example: the deleted task is due at 100 and the active tasks are due at 50 and 100,
            // giving a count of 1, so the rule stays because an earlier occurrence remains.
            val countBeforeTask = activeTasks.count { it.dueTime < presenter.task.dueTime }
            "there are $countBeforeTask before task in rule:${presenter.rule?.ruleGuid}, apply delete current and after".logDataErrorOrDefault()
            if (countBeforeTask == 0) {
                val sameDueTimeTask = activeTasks.filter { it.dueTime == presenter.task.dueTime }
                "there are ${sameDueTimeTask.size} same due time task in rule:${presenter.rule?.ruleGuid}".logDataErrorOrDefault()
                // Example: active tasks due at 100 and 200 with the deleted task at 100 give one
                // same-time match, so the rule is inactivated. Two tasks both due at 100 keep the
                // rule.
                if (sameDueTimeTask.size == 1) {
                    mayInactiveRule =
                        if (presenter.task.isVirtual) {
                            presenter.task.dueTime == sameDueTimeTask.single().dueTime
                        } else {
                            sameDueTimeTask.single().guid == presenter.task.guid
                        }
                    "delete task inactivate rule:${presenter.rule?.ruleGuid} for delete task is the min due time task".logSyncAction()
                }
            }
        }
        return if (mayInactiveRule) {
            presenter.ruleRepo.inactiveRule(presenter.rule?.ruleGuid ?: "")
        } else {
            Observable2.just(true)
        }
    }
}
