/*
 * Completes a task, either a one-off task or one occurrence of a recurring rule, and reports a
 * TaskOperateResult through resultBlock. completeTask and completeCurrentOccurrence are the entry
 * points: for a task with an effective rule id they first run runEnsureConvert and hand any
 * not-yet-converted result straight to resultBlock, otherwise they go to realCompleteTask.
 * realCompleteTask loads taskRule when it is missing, then completeCurrentTask chains the
 * start-date calculation, the rule count update, saving the task state and the rule lookup as one
 * Observable. taskRule is mutable state shared by these steps, and the companion exposes each step
 * as a static function taking the presenter.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.ui.presenter.TaskConvertPresenter.runEnsureConvert
import android.content.Context
import com.evernote.Evernote
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.calculateNextStartDate
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.markDirty
import com.obnevio.task.calendar.helper.notifySyncComplete
import com.obnevio.task.calendar.helper.resolveSyncAction
import com.obnevio.task.calendar.helper.clearRuleInfo
import app.ui.OperationDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.task.TaskRepository
import app.task.TaskRuleDao
import app.task.TaskStateUpdate

/**
 * Completes a task and reports the outcome through resultBlock. Recurring tasks (effective rule
 * id) first pass the conversion check; applyType picks the scope: 1 all of this repeat, 2 the rule, 4
 * delete the task then advance the rule.
 */
class TaskCompletePresenter(val task: Task, taskRule: TaskRule?, internal val resultBlock: (TaskOperateResult) -> Unit) {
    /**
     * Both repositories are created on first use, including through the companion accessors.
     */
    internal val taskRepository by lazy { TaskRepository() }
    internal val ruleRepository by lazy { TaskRuleDao() }
    /**
     * Replaced only inside this class, by realCompleteTask when it is null and by emitNewRuleId.
     */
    var taskRule: TaskRule? = taskRule
        private set

    fun completeTask(context: Context?, taskState: Int, fromCalendar: Boolean) {
        // With no context nothing happens and resultBlock is never called.
        if (context == null) {
            return
        }
        if (task.hasEffectiveRuleId) {
            task.runEnsureConvert(context, taskRule) { convertResult ->
                if (convertResult.isConvertAlready) {
                    if (fromCalendar) {
                        // From the calendar, earlier open occurrences decide the scope: with count
                        // 0 it goes straight to applyType 2, otherwise the dialog's chosen
                        // applyType is used.
                        taskRepository.countOpenTasksBefore(task, false)
                            .subscribe { count: Int ->
                                task.logDue("there has $count open task before.")
                                if (count > 0) {
                                    // 之前还有未完成的任务，让用户选择应用范围
                                    OperationDialog.create(context, 2, { applyType ->
                                        realCompleteTask(context, applyType, taskState)
                                    }, count)
                                } else {
                                    realCompleteTask(context, 2, taskState)
                                }
                            }
                    } else {
                        realCompleteTask(context, 2, taskState)
                    }
                } else {
                    resultBlock.invoke(convertResult)
                }
            }
        } else {
            realCompleteTask(context, 2, taskState)
        }
    }

    /**
     * Completes only this occurrence with applyType 1; a task not yet stored is flagged virtual so
     * updateStartDates does not write the next date to the database.
     */
    fun completeCurrentOccurrence(context: Context?, taskState: Int) {
        if (task.hasEffectiveRuleId) {
            task.runEnsureConvert(context ?: Evernote.getAppContext(), taskRule) { convertResult ->
                if (convertResult.isConvertAlready) {
                    // Created without a scheduler, so isTaskExist runs on the thread that
                    // subscribes.
                    Observable.create<Boolean> {
                        it.onNext(taskRepository.isTaskExist(task))
                        it.onComplete()
                    }.subscribe { exists ->
                        task.isVirtual = !exists
                        realCompleteTask(context, 1, taskState)
                    }
                } else {
                    resultBlock.invoke(convertResult)
                }
            }
        } else {
            // Without a rule, realCompleteTask ignores applyType, so the 2 here has no effect.
            realCompleteTask(context, 2, taskState)
        }
    }

    /**
     * Path for tasks without a rule: save the state, resolve the sync action on completion, then
     * report success.
     */
    private fun completeTaskState(taskState: Int) {
        saveTaskState(taskState)
            .doOnComplete(resolveSyncAction(msg = "complete task state $taskState"))
            .subscribe { success ->
                resultBlock.invoke(TaskOperateResult(success))
                task.logDue("complete task state $taskState")
                notifySyncComplete("complete task ${task.title} to state $taskState")
            }
    }

    internal fun realCompleteTask(context: Context?, applyType: Int, taskState: Int) {
        task.logDue("======================  realCompleteTask  start  ======================")
        if (task.hasEffectiveRuleId) {
            // The rule is fetched inside create, so the blocking load runs only on subscription,
            // before the flatMap below reads taskRule.
            val observable = if (taskRule == null) {
                Observable.create<Boolean> {
                    taskRule = ruleRepository.getTaskRuleByRuleId(task.effectiveRuleId).blockingFirst()
                    it.onNext(true)
                    it.onComplete()
                }
            } else {
                Observable.just(true)
            }
            // completeCurrentTask is called inside flatMap so it sees the loaded rule; called
            // eagerly it would find taskRule null and emit false.
            observable.flatMap { completeCurrentTask(applyType, taskState) }
                .flatMap { success ->
                    task.logDue("complete current task result $success")
                    Observable.just(success)
                }
                .doOnComplete(resolveSyncAction(msg = "complete task state $taskState, applyType $applyType"))
                .subscribe { success ->
                    resultBlock.invoke(TaskOperateResult(success))
                    task.logDue("======================  realCompleteTask========= success $applyType self:$this")
                }
        } else {
            // Only state 1 goes through the paywall check; when the paywall is hit the result is
            // only logged and resultBlock is not called.
            if (taskState == 1) {
                PayWallChecker.getInstance().checkNewTaskHitPayWall(context ?: Evernote.getAppContext(), task.taskListId) { hitPaywall ->
                    if (hitPaywall) {
                        task.logDue("hit paywall when complete task state $taskState")
                    } else {
                        completeTaskState(taskState)
                    }
                }
            } else {
                completeTaskState(taskState)
            }
        }
    }

    /**
     * Every branch emits false at once when taskRule is null, and so does any applyType other than
     * 1, 2 or 4. The value reported in the end comes from checkIfInactiveRule, because each
     * flatMap ignores the earlier Boolean.
     */
    internal fun completeCurrentTask(applyType: Int, taskState: Int): Observable<Boolean> {
        return when (applyType) {
            1 -> {
                // The rule's start date is read when the chain is built, before any step runs, and
                // is only logged.
                val rule = taskRule ?: return Observable.just(false)
                var ruleStartDate = rule.rfcStartDate
                // The state update runs on the io scheduler and later steps on the main thread; an
                // error becomes false so the chain goes on.
                Observable.create<Boolean>(TaskStateUpdate(taskRepository, task, taskState))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .flatMap { updateStartDates() }
                    .flatMap { CombineStartDateLambda(this).invoke(it) }
                    .flatMap { success ->
                        task.logDue("rule start date $ruleStartDate")
                        Observable.just(success)
                    }
                    .flatMap { saveTaskState(taskState) }
                    .flatMap { checkIfInactiveRule(applyType) }
            }
            // Unlike applyType 1, there is no TaskStateUpdate or CombineStartDateLambda step; the
            // rule's remaining count is lowered instead.
            2 -> {
                val rule = taskRule ?: return Observable.just(false)
                var ruleStartDate = rule.rfcStartDate
                updateStartDates()
                    .flatMap { updateRuleCount(it) }
                    .flatMap { success ->
                        task.logDue("rule start date $ruleStartDate")
                        Observable.just(success)
                    }
                    .flatMap { saveTaskState(taskState) }
                    .flatMap { checkIfInactiveRule(applyType) }
            }
            // The task is deleted first; the rest matches applyType 2.
            4 -> {
                val rule = taskRule ?: return Observable.just(false)
                var ruleStartDate = rule.rfcStartDate
                // 删除任务本身
                taskRepository.deleteTask(task)
                    .flatMap { updateStartDates() }
                    .flatMap { updateRuleCount(it) }
                    .flatMap { success ->
                        task.logDue("rule start date $ruleStartDate")
                        Observable.just(success)
                    }
                    .flatMap { saveTaskState(taskState) }
                    .flatMap { checkIfInactiveRule(applyType) }
            }
            else -> Observable.just(false)
        }
    }

    /**
     * 计算下一个开始日期，没有时发出 -1
     */
    internal fun updateStartDates(): Observable<Long> {
        return Observable.create {
            // Virtual tasks compute the date without saving it; a null date becomes -1.
            it.onNext(calculateNextStartDate(task, taskRule, saveToDb = !task.isVirtual) ?: -1L)
            it.onComplete()
        }
    }

    internal fun checkIfInactiveRule(applyType: Int): Observable<Boolean> {
        if (taskRule == null) {
            return Observable.just(false)
        }
        // A null ruleGuid is queried as an empty string. Each result is only logged and mapped to
        // true, so if the query emits nothing, resultBlock is never called.
        return ruleRepository.queryByRuleGuid(taskRule?.ruleGuid ?: "", true)
            .flatMap { result ->
                task.logDue("check rule ${taskRule?.ruleGuid} inactive: $result, applyType $applyType")
                Observable.just(true)
            }
    }

    internal fun updateRuleCount(nextStartDate: Long): Observable<Boolean> {
        // No rule means nothing to count down, which counts as success.
        val rule = taskRule ?: return Observable.just(true)
        val rfcRecurrenceRule = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
        // A count of zero or below leaves the rule unsaved. For example, count 3 becomes 2,
        // rfcRule is rebuilt from it and the rule is saved.
        if (rfcRecurrenceRule.count <= 0) {
            return Observable.just(true)
        }
        return Observable.create<Long> {
            // 更新rule count
            rfcRecurrenceRule.count--
            rule.rfcRule = rfcRecurrenceRule.toRecurrence()
            it.onNext(nextStartDate)
            it.onComplete()
        }.flatMap {
            task.logDue("update rule ${rule.ruleGuid} count is ${rfcRecurrenceRule.count}")
            ruleRepository.saveOrUpdateTaskRules(listOf(rule))
        }
    }

    internal fun saveTaskState(taskState: Int): Observable<Boolean> {
        // These fields are set when this method is called, which in the chains is when the
        // previous step emits, before the write is subscribed.
        task.finishedTime = System.currentTimeMillis()
        task.taskState = taskState
        task.markDirty()
        task.clearRuleInfo()
        return taskRepository.insertOrUpdateTasks(listOf(task), null, false)
    }

    /** The steps of a completion, for the lambdas that hold the presenter. */
    companion object {
        /**
         * These accessors return the lazy fields, so the first call creates the repository.
         */
        @JvmStatic
        fun fetchTaskRepository(presenter: TaskCompletePresenter): TaskRepository = presenter.taskRepository

        @JvmStatic
        fun fetchRuleRepository(presenter: TaskCompletePresenter): TaskRuleDao = presenter.ruleRepository

        @JvmStatic
        fun fetchResultBlock(presenter: TaskCompletePresenter): (TaskOperateResult) -> Unit = presenter.resultBlock

        /** The next start date of the rule, -1 when there is none. */
        @JvmStatic
        fun emitCompletion(presenter: TaskCompletePresenter): Observable<Long> = presenter.updateStartDates()

        @JvmStatic
        fun completeCurrentTask(presenter: TaskCompletePresenter, applyType: Int, taskState: Int): Observable<Boolean> =
            presenter.completeCurrentTask(applyType, taskState)

        @JvmStatic
        fun checkIfInactive(presenter: TaskCompletePresenter, applyType: Int): Observable<Boolean> =
            presenter.checkIfInactiveRule(applyType)

        /**
         * Skips completeTask's null-context check; realCompleteTask falls back to the app context
         * for the paywall check.
         */
        @JvmStatic
        fun completeTaskInternal(presenter: TaskCompletePresenter, context: Context?, applyType: Int, taskState: Int) =
            presenter.realCompleteTask(context, applyType, taskState)

        @JvmStatic
        fun saveTaskStateRx(presenter: TaskCompletePresenter, taskState: Int): Observable<Boolean> =
            presenter.saveTaskState(taskState)

        @JvmStatic
        fun updateRuleCount(presenter: TaskCompletePresenter, nextStartDate: Long): Observable<Boolean> =
            presenter.updateRuleCount(nextStartDate)

        /** Loads the task's rule into the presenter (as realCompleteTask does when it has none), then emits true. */
        @JvmStatic
        fun emitNewRuleId(presenter: TaskCompletePresenter, emitter: ObservableEmitter<Any>) {
            presenter.taskRule = presenter.ruleRepository.getTaskRuleByRuleId(presenter.task.effectiveRuleId).blockingFirst()
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
}
