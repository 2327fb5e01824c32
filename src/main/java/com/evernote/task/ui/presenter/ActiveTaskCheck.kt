/*
 * Decides whether completing the current task should also inactivate its repeat rule, based on the
 * rule's still-active tasks. With no active tasks, or when the completed task is the only
 * remaining candidate for the apply type, it returns the repository's inactiveRule stream.
 * Otherwise it emits true, and shows a toast first when the apply type is 4. A virtual task is
 * matched by due time and a stored task by guid.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.helper.logDataErrorOrDefault
import com.obnevio.task.calendar.helper.logSyncAction
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class ActiveTaskCheck(private val services: TaskCompletePresenter, private val applyType: Int) :
    Lambda<ObservableSource<out Boolean>>(1), (List<Task>) -> ObservableSource<out Boolean> {
    override fun invoke(activeTasks: List<Task>): ObservableSource<out Boolean> {
        var deleteCurrent = activeTasks.isEmpty()
        if (deleteCurrent) {
            logDataErrorOrDefault("delete task inactivate rule:${services.taskRule?.ruleGuid} for no active task in rule")
        } else if (applyType == 2 && activeTasks.size == 1) {
            deleteCurrent = if (services.task.isVirtual) {
                services.task.dueTime == activeTasks.first().dueTime
            } else {
                activeTasks.first().guid == services.task.guid
            }
            logSyncAction("delete task inactivate rule:${services.taskRule?.ruleGuid} for only one active task and apply complete current")
        } else if ((applyType == 4 || applyType == 1)
            && activeTasks.filter { task -> task.dueTime > services.task.dueTime }.count() == 0
        ) {
            logDataErrorOrDefault("there are no after task in rule:${services.taskRule?.ruleGuid}, apply complete current and before or all")
            val validateList = activeTasks.toMutableList().filter { it.dueTime == services.task.dueTime }
            if (validateList.size == 1) {
                // For a virtual task this is always true, because the filter above already matched
                // its due time.
                deleteCurrent = if (services.task.isVirtual) {
                    services.task.dueTime == validateList.first().dueTime
                } else {
                    validateList.first().guid == services.task.guid
                }
                logSyncAction("delete task inactivate rule:${services.taskRule?.ruleGuid} for complete task is the min due time task when apply all or current and delete before")
            }
        }
        return if (deleteCurrent) {
            return TaskCompletePresenter.fetchRuleRepository(services).inactiveRule(services.taskRule?.ruleGuid ?: "")
        } else {
            if (applyType == 4) {
                ToastUtils.show(R.string.task_generate_next_when_complete)
            }
            Observable.just(true)
        }
    }

}
