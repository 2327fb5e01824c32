/*
 * Applies an edit of a task (properties, priority, list, due time or repeat rule) to the stored
 * task and its rule, and reports one TaskOperateResult through the constructor callback. saveTask,
 * updatePriority, moveTask and the rule branch of updateDueTime run their work through
 * callbackWithContext, so nothing is written until the task's conversion is done. Edits of a task
 * in a rule may first ask for an apply type in an OperationDialog and pass a paywall check. Every
 * write is an Observable<Boolean>, and rx zips several of them so the combined result is true only
 * when each one is true. reportCallbackResult then sends that result and refreshes the rule cache.
 * The held rule, newRuleGuid and isStartDateTask are state shared by these steps, so
 * isStartDateTaskUpdate runs before updateRuleFromTask reads the flag, and newRuleGuid is cleared
 * after each report.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.ui.presenter.TaskConvertPresenter.runEnsureConvert
import android.content.Context
import com.evernote.Evernote
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.util.trackRepeat
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCache
import com.obnevio.task.calendar.helper.calculateNextStartDate
import com.obnevio.task.calendar.helper.clearRuleInfo
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.hasDueTimeChanged
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.hasChanged
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.markDirty
import com.obnevio.task.calendar.helper.notifySyncComplete
import com.obnevio.task.calendar.helper.resolveSyncAction
import app.ui.OperationDialog
import app.functional.NullaryFunction
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import app.task.TaskRepository
import app.task.TaskRuleDao
import java.util.Calendar

/**
 * Each instance is bound to one task and the rule it was created with. The rule may be replaced
 * later by a loaded or updated one, and the callback may be called once per finished or canceled
 * operation.
 */
class TaskMoveOperation constructor(
    task: Task, taskRule: TaskRule?,
    callback: (TaskOperateResult) -> Unit
) {

    private val task: Task
    /**
     * This is null when the caller had no rule. checkRuleDueTimeChanged fills it from the task's
     * effective rule id, and RuleDueTimeUpdateFinish replaces it after a successful series update.
     */
    private var taskRule: TaskRule?
    private val callback: (TaskOperateResult) -> Unit
    /**
     * This is set whenever a rule is created under a fresh UUID. reportCallbackResult reads it to
     * refresh that rule's cache entry and then resets it to null, so it only lives for one
     * operation.
     */
    private var newRuleGuid: String? = null
    /**
     * isStartDateTaskUpdate computes this from the original due time. Only the "rule removed,
     * apply type 3" branch of updateRuleFromTask reads it.
     */
    private var isStartDateTask = false

    /**
     * Both helpers are created on first use. The companion accessors and the inner step classes
     * reach them through the owner.
     */
    private val taskHelper: TaskRepository by lazy { TaskRepository() }
    private val taskRuleHelper: TaskRuleDao by lazy { TaskRuleDao() }

    fun getTask() = task

    init {
        this.task = task
        this.taskRule = taskRule
        this.callback = callback
    }

    /**
     * The Boolean result only reports whether a change was detected. The save itself runs later,
     * after conversion in callbackWithContext, and it does not run at all when context is null.
     */
    fun saveTask(
            context: Context?, originalTask: Task, newTaskRule: TaskRule, fromCalendar: Boolean,
            repeatCountChange: Boolean
    ): Boolean {
        // The reminder is recalculated first, so the task that gets compared and saved carries a
        // reminder time derived from its current due time.
        recalculateReminderTime()
        var hasChange = false

        // 1: task prop change
        val taskPropChange = task.hasChanged(originalTask)
        val dueTimeChange = task.hasDueTimeChanged(originalTask)
        if (taskPropChange || dueTimeChange) {
            hasChange = true
        }
        //2: task rule change
        if (repeatCountChange) {
            // A change in the repeat count counts as a rule change even when the rule objects
            // compare equal, so the taskRule check is skipped.
            hasChange = true
        } else if (taskRule != null && taskRule!!.hasChange(newTaskRule)) {
            hasChange = true
        }

        if (hasChange) {
            callbackWithContext(context) {
                // saveTaskInternal computes its change flags again rather than taking them from
                // here, because it runs after conversion.
                saveTaskInternal(context, originalTask, newTaskRule, fromCalendar, repeatCountChange)
            }
        }
        return hasChange
    }

    private fun saveTaskInternal(
        context: Context?, originalTask: Task, newTaskRule: TaskRule, fromCalendar: Boolean,
        repeatCountChange: Boolean
    ) {
        task.logDue("======================  saveTaskInternal  start  ======================")
        val basicChange = task.hasChanged(originalTask)
        val dueTimeChanged = task.hasDueTimeChanged(originalTask)
        // Edits that do not come from the calendar always use apply type 1 in the branches below.
        // Only the dialogs pick another type.
        val applyType: Int? = 1
        val ruleChanged = repeatCountChange || taskRule?.hasChange(newTaskRule) == true
        task.logDue("basicChange:$basicChange, dueTimeChanged:$dueTimeChanged, ruleChanged:$ruleChanged")
        if (ruleChanged) {
            trackRepeat(false, newTaskRule)
        }
        // This has to run before updateRuleFromTask, which reads isStartDateTask in its type 3
        // branch.
        isStartDateTaskUpdate(originalTask.dueTime)
        // A change that touches only basic properties takes the direct path, with no batch and no
        // dialog.
        if (basicChange && !dueTimeChanged && !ruleChanged) {
            updateBasicProp(originalTask, false)
        } else {
            // Updates are collected in this list and run together. Whichever branch finishes last
            // runs the batch through consumeObservablesAndCallback, possibly from a dialog
            // callback.
            val observables = ArrayList<Observable<Boolean>>()
            if (basicChange) {
                observables.add(updateWhenBasicChange(originalTask))
            }
            // When both the due time and the rule changed, calendar edits show dialog option 4,
            // and its callback picks the apply type. Other edits go straight to apply type 1.
            if (dueTimeChanged && ruleChanged) {
                if (fromCalendar) {
                    OperationDialog.create(
                        context, 4,
                        DueTimeAndRuleApplyTypeCallback(this, context, originalTask, observables, newTaskRule), null
                    )
                } else {
                    addDueTimeAndRuleUpdate(observables, applyType, originalTask, false, newTaskRule)
                }
            } else {
                if (dueTimeChanged) {
                    if (!task.hasEffectiveRuleId) {
                        // A task with no effective rule has no series to ask about. Its due time
                        // is saved right away with type 2 through doUpdateDueTime, separately from
                        // this batch.
                        doUpdateDueTime(originalTask.dueTime, 2, fromCalendar)
                    } else if (fromCalendar) {
                        showApplyTypeDialog(
                            context, originalTask.dueTime,
                            DueTimeApplyTypeCallback(this, context, originalTask, observables)
                        )
                    } else {
                        addDueTimeUpdate(observables, applyType, originalTask, false)
                    }
                }
                if (ruleChanged) {
                    // Apply type 3 is passed on purpose, so the paywall count check always runs
                    // before a rule change is queued.
                    checkPaywallBeforeOperate(
                        context, originalTask, originalTask.dueTime, 3,
                        RuleChangeOperate(observables, this, 3, originalTask, newTaskRule)
                    )
                }
            }
        }
    }

    /**
     * createNewRule is true because, when only the due time changed, a type 3 split has to create
     * the follow-on rule here.
     */
    private fun addDueTimeUpdate(
        observables: ArrayList<Observable<Boolean>>, applyType: Int?, originalTask: Task,
        fromCalendar: Boolean
    ) {
        observables.add(updateDueTimeByApplyType(applyType, originalTask.dueTime, true, fromCalendar))
        consumeObservablesAndCallback(observables, "update due time")
    }

    /**
     * createNewRule is false for the due time part, because updateRuleFromTask creates the new
     * rule in the same batch. The due time update is added first, then the rule update.
     */
    private fun addDueTimeAndRuleUpdate(
        observables: ArrayList<Observable<Boolean>>, applyType: Int?, originalTask: Task,
        fromCalendar: Boolean, newRule: TaskRule
    ) {
        observables.add(updateDueTimeByApplyType(applyType, originalTask.dueTime, false, fromCalendar))
        observables.add(updateRuleFromTask(applyType, originalTask, newRule))
        consumeObservablesAndCallback(observables, "update due time and rule")
    }

    /**
     * A null context ends the call without any callback. For a task in a rule, a dialog result of
     * 5 cancels, and a null result falls back to type 2.
     */
    fun updateDueTime(context: Context?, originalTime: Long, fromCalendar: Boolean) {
        if(context == null){
            return
        }
        task.logDue("original time is ${formatTime(task.dueTime)}")
        isStartDateTaskUpdate(originalTime)
        if (task.hasEffectiveRuleId) {
            callbackWithContext(context) {
                showApplyTypeDialog(context, originalTime) { applyType ->
                    if (applyType != 5) {
                        doUpdateDueTime(originalTime, applyType ?: 2, fromCalendar)
                    } else {
                        callbackCanceled()
                    }
                }
            }
        } else {
            doUpdateDueTime(originalTime, 2, fromCalendar)
        }
    }

    fun updatePriority(context: Context?, newPriority: Int) {
        callbackWithContext(context) {
            // The task is cloned before it is changed, so origin keeps the old priority, and
            // updateBasicProp can see the difference and pass origin as the original task.
            val origin = task.clone()
            task.priorityLevel = newPriority
            updateBasicProp(origin)
        }
    }

    /**
     * The paywall check is made against the task's current taskListId with the task as the only
     * item. MoveTaskResultCallback then either cancels or saves the task.
     */
    fun moveTask(context: Context?, originalTask: Task? = null) {
        callbackWithContext(context) {
            val payWallChecker = PayWallChecker.getInstance()
            val resultCallback = MoveTaskResultCallback(this, originalTask)
            payWallChecker.checkTaskListHitPayWall(context, listOf(task), task.taskListId, resultCallback)
        }
    }

    fun forceUpdateBasicProp(originalTask: Task? = null, fromCalendar: Boolean = false) {
        // without an original task, a copy with a changed list makes the basic prop count as changed
        val origin = originalTask ?: task.clone().also {
            it.taskListId = "${task.taskListId}_fake"
            it.taskListTitle = "${task.taskListTitle}_fake"
        }
        // fromCalendar reaches resolveSyncAction through updateBasicProp.
        updateBasicProp(origin, fromCalendar)
    }

    /**
     * The fresh guid is stored before the rule is created, so reportCallbackResult can include it
     * in the cache refresh.
     */
    private fun createRuleWithNewGuid(rule: TaskRule): Observable<Boolean> {
        // when change rule, also create a new rule.
        newRuleGuid = Evernote.randomUuid()
        return taskRuleHelper.createRule(task, rule, newRuleGuid)
    }

    /**
     * checkRuleDueTimeChanged runs first, so a task whose rule was not passed in has its rule
     * loaded before updateWhenBasicChange copies properties into it.
     */
    private fun updateBasicProp(originalTask: Task, fromCalendar: Boolean = false) {
        checkRuleDueTimeChanged()
            .flatMap { updateWhenBasicChange(originalTask) }
            .doOnComplete(resolveSyncAction(fromCalendar, "update basic prop")).doFinally(TaskRepository.RESULT_HANDLER)
            .subscribe { result ->
                reportCallbackResult(result, "update basic prop")
                task.logDue("update basic prop")
            }
    }

    /**
     * This is used when a task leaves its rule: the rule fields are cleared and the task is marked
     * dirty before it is saved as a normal task.
     */
    private fun taskHelperUpdate(): Observable<Boolean> {
        task.clearRuleInfo()
        task.markDirty()
        // normal task update
        return taskHelper.updateOrInsertWrapper(task)
    }

    /**
     * This branches on the original task's rule, not on the edited one. The task and the rule are
     * saved in parallel, and the result is true only if both saves succeed.
     */
    private fun updateWhenBasicChange(originalTask: Task): Observable<Boolean> {
        if (originalTask.hasEffectiveRuleId) {
            // keep the rule's own rfcIncludeTimeInDueTime after copying the task's basic prop
            val originRfcEnable =
                if (taskRule != null && taskRule?.basicProp != null) taskRule?.basicProp?.rfcIncludeTimeInDueTime else null
            // copyBasicProp may overwrite rfcIncludeTimeInDueTime, which is why the value read
            // above is written back when it was present.
            taskRule?.copyBasicProp(task)
            if (originRfcEnable != null) {
                taskRule?.basicProp?.rfcIncludeTimeInDueTime = originRfcEnable
            }
            return rx(
                arrayListOf(
                    taskHelper.updateWhenBasicChange(task, originalTask),
                    taskRuleHelper.updateBasicProp(taskRule)
                )
            )
        }

        return taskHelper.updateOrInsertWrapper(task)
    }

    /**
     * zip pairs one emission from each source and emits AllTrueCombiner of them. For example,
     * sources emitting true, false and true give false.
     */
    private fun rx(list: ArrayList<Observable<Boolean>>): Observable<Boolean> {
        return Observable.zip(list, Function<Array<Any>, Boolean> { AllTrueCombiner(it) })
    }

    /**
     * Apply type 2 updates this task and the rule from the task. Type 1 changes the whole series.
     * Type 3 splits the series at originalDueTime. Any other type, or a missing rule for types 1
     * to 3, yields false without writing.
     */
    private fun updateDueTimeByApplyType(
        applyType: Int?,
        originalDueTime: Long,
        createNewRule: Boolean,
        fromCalendar: Boolean
    ): Observable<Boolean> {
        // A task with no effective rule is simply saved, whatever the apply type.
        if (!task.hasEffectiveRuleId) {
            return taskHelper.updateOrInsertWrapper(task)
        }
        if (applyType == 2) {
            val rule = taskRule ?: return Observable.just(false)
            return Observable.zip(
                taskHelper.updateOrInsertWrapper(task),
                taskRuleHelper.updateRuleByTask(task, rule),
                BiFunction<Boolean, Boolean, Boolean> { updateTask, updateTaskRule -> updateTask && updateTaskRule }
            )
        } else if (applyType == 1) {
            val rule = taskRule ?: return Observable.just(false)
            val originalDay = Calendar.getInstance()
            originalDay.timeInMillis = originalDueTime
            val dueDay = Calendar.getInstance()
            dueDay.timeInMillis = task.dueTime
            // The days are compared as calendar fields in the default time zone. For example,
            // 23:30 and 00:15 of the next day are different days, while 08:00 and 21:00 of the
            // same day are the same day.
            val isDueTimeSameDay =
                (originalDay.get(Calendar.YEAR) == dueDay.get(Calendar.YEAR)
                        && originalDay.get(Calendar.MONTH) == dueDay.get(Calendar.MONTH)
                        && originalDay.get(Calendar.DATE) == dueDay.get(Calendar.DATE))

            // A move to another day that does not come from the calendar runs two chains in
            // parallel. The rule chain emits the new start, updates the rule and then keeps the
            // rule. The task chain updates the other tasks and then saves this one.
            // AllDueTimeUpdateFinish logs the zipped result.
            return if (!fromCalendar && !isDueTimeSameDay) {
                val newRule = Ref.ObjectRef<TaskRule>()
                val ruleUpdate = Observable.create(RuleDueTimeUpdate(task, rule, 0))
                val ruleUpdateStep = RuleDueTimeUpdateStep(newRule, task, this, rule)
                val ruleUpdated = ruleUpdate.flatMap { ruleUpdateStep(it) }
                val ruleUpdateFinish = RuleDueTimeUpdateFinish(task, newRule, rule, this)
                val updateRule = ruleUpdated.flatMap { ruleUpdateFinish(it) }

                val taskUpdate = taskHelper.updateAllDueTime(task, false)
                val taskUpdateStep = TaskDueTimeUpdateStep(this, task)
                val updateTask = taskUpdate.flatMap { taskUpdateStep(it) }

                val allUpdated = rx(arrayListOf(updateRule, updateTask))
                val allUpdateFinish = AllDueTimeUpdateFinish(this, rule)
                allUpdated.flatMap { allUpdateFinish(it) }
            } else {
                // A same-day change, or any change from the calendar, updates all due times with
                // the flag true and updates the rule with no new start.
                rx(
                    arrayListOf(
                        taskHelper.updateAllDueTime(task, true),
                        taskRuleHelper.updateWhenDueTimeChange(task, rule, null)
                    )
                )
            }
        } else if (applyType == 3) {
            val rule = taskRule ?: return Observable.just(false)
            // A new guid is always generated here, even when no rule is created.
            // reportCallbackResult still refreshes the cache for that guid and then clears it.
            newRuleGuid = Evernote.randomUuid()

            val list = arrayListOf<Observable<Boolean>>()
            list.add(taskHelper.updateCurrentAndAfterDueTime(task, originalDueTime))
            // The old rule is ended at the original due time, while this task and the later ones
            // take the new due time.
            list.add(taskRuleHelper.updateUntilRule(task, rule, originalDueTime))
            val getRuleObservable =
                if (createNewRule) {
                    taskRuleHelper.createRule(task, rule, newRuleGuid)
                } else {
                    logSyncAction("updateCurrentAndAfterTaskDueTime do not create new rule now, wait for rule change to create new rule")
                    Observable.just(true)
                }
            list.add(getRuleObservable)
            val inactivateRuleObservable =
                if (createNewRule) {
                    // The old rule is made inactive if no task is left before the original due
                    // time.
                    inactivateRuleAfterDueTime(task, originalDueTime)
                } else {
                    Observable.just(true)
                }

            list.add(inactivateRuleObservable)
            return rx(list)
        }
        return Observable.just(false)
    }

    /**
     * The four branches cover the four combinations of whether the original task and the edited
     * task have a rule. Apply types other than 1 and 3 give false in the branches that need one.
     */
    private fun updateRuleFromTask(applyType: Int?, originalTask: Task, newRule: TaskRule): Observable<Boolean> {
        if (!task.hasRule() && !originalTask.hasRule()) {
            // neither the task nor the original task has a rule
            return Observable.just(true)
        } else if (!originalTask.hasRule() && task.hasRule()) {
            // The two calls block inside create: the rule is created and stored first, and only
            // then is the task pointed at it by its guid.
            return Observable.create<Boolean> { emitter ->
                val createResult = createRuleWithNewGuid(newRule).blockingFirst()
                val updateResult = taskHelper.updateTaskRuleId(task.guid).blockingFirst()
                emitter.onNext(createResult && updateResult)
                emitter.onComplete()
            }
        } else if (originalTask.hasRule() && !task.hasRule()) {
            // Type 1 removes the rule for the whole series. The rule and every task after it are
            // made inactive, and this task is saved with its rule info cleared.
            return if (applyType == 1) {
                rx(
                    arrayListOf(
                        taskRuleHelper.inactiveRule(originalTask.effectiveRuleId),
                        taskHelper.inactiveAfterInRule(originalTask, false),
                        taskHelperUpdate()
                    )
                )
            } else if (applyType == 3) {
                // Type 3 removes the rule from this task onward. The rule is ended at the original
                // due time, later tasks are made inactive, this task is saved without rule info,
                // and the start date is then adjusted.
                val list = arrayListOf<Observable<Boolean>>()
                list.add(taskRuleHelper.updateUntilRule(task, taskRule, originalTask.dueTime))
                list.add(taskHelper.inactiveAfterInRule(originalTask, false))
                list.add(taskHelperUpdate())
                val rule = taskRule
                // With no held rule the start step yields false. When the task is not the series
                // start, nothing needs to move and the step yields true.
                val startDateObservable = if (rule == null) {
                    Observable.just(false)
                } else if (!isStartDateTask) {
                    Observable.just(true)
                } else {
                    Observable.create<Boolean> {
                        var result = false
                        // When a next occurrence exists, the rule's start moves to it.
                        val nextStartDate = calculateNextStartDate(originalTask, rule, checkCurrent = !task.isVirtual)
                        if (nextStartDate != null) {
                            result = taskRuleHelper.updateStartDate(rule, nextStartDate).blockingFirst()
                            originalTask.logDue("updateStartDateIfNeed updateStartDateResult=$result")
                        } else {
                            // When there is no next occurrence, the rule is made inactive if it
                            // has no open task left. Otherwise its start moves forward by one day.
                            // For example, a start at 09:00 becomes 09:00 on the following day.
                            val openTaskCount = taskHelper.countOpenTaskInRule(originalTask).blockingFirst()
                            if (openTaskCount <= 0) {
                                originalTask.logDue(
                                    "updateStartDateIfNeed inactiveRuleResult=" +
                                            taskRuleHelper.inactiveRuleByGuid(task.effectiveRuleId)
                                )
                            } else {
                                originalTask.logDue("updateStartDateIfNeed there still have $openTaskCount open task in rule")
                                result = taskRuleHelper.updateStartDate(rule, rule.rfcStartDate + 86400000L).blockingFirst()
                                originalTask.logDue("updateStartDateIfNeed updateStartDateResult=$result")
                            }
                        }
                        it.onNext(result)
                        it.onComplete()
                    }
                }
                list.add(startDateObservable)
                list.add(inactivateRuleAfterDueTime(originalTask, originalTask.dueTime))
                rx(list)
            } else {
                Observable.just(false)
            }
        } else if (originalTask.hasRule() && task.hasRule()) {
            // With a rule both before and after the edit, the old rule is replaced by a new one.
            // Type 1 makes the old rule and all its tasks inactive. Type 3 ends the old rule at
            // the original due time, makes only the later tasks inactive, and makes the old rule
            // inactive if nothing is left before that time.
            val ruleObservable = if (applyType == 1) {
                rx(
                    arrayListOf(
                        taskRuleHelper.inactiveRule(originalTask.effectiveRuleId),
                        taskHelper.inactiveAllInRule(originalTask.effectiveRuleId),
                        createRuleWithNewGuid(newRule)
                    )
                )
            } else if (applyType == 3) {
                rx(
                    arrayListOf(
                        taskRuleHelper.updateUntilRule(task, taskRule, originalTask.dueTime),
                        taskHelper.inactiveAfterInRule(originalTask, true),
                        createRuleWithNewGuid(newRule),
                        inactivateRuleAfterDueTime(originalTask, originalTask.dueTime)
                    )
                )
            } else {
                Observable.just(false)
            }
            val ruleFinish = RuleFromTaskFinish(this)
            return ruleObservable.flatMap { ruleFinish(it) }
        }
        return Observable.just(false)
    }

    /**
     * The tasks of the original rule before originalTime are counted, and InactivateRuleIfEmpty
     * makes the whole rule inactive when the count is zero.
     */
    private fun inactivateRuleAfterDueTime(originalTask: Task, originalTime: Long): Observable<Boolean> {
        val countObservable = taskHelper.countTasksBefore(originalTask, originalTime, false)
        val inactivateIfEmpty = InactivateRuleIfEmpty(originalTask, this)
        return countObservable.flatMap { inactivateIfEmpty(it) }
    }

    /**
     * The rule's tasks are made inactive first, then the rule itself. The result is the AND of
     * both steps.
     */
    private fun inactivateRuleByGuid(ruleGuid: String): Observable<Boolean> {
        val inactiveObservable = taskHelper.inactiveAllInRule(ruleGuid)
        val inactiveFinish = InactiveRuleFinish(this, ruleGuid)
        return inactiveObservable.flatMap { inactiveFinish(it) }
    }

    private fun checkIfInactiveRule(rule: TaskRule): Observable<Boolean> {
        // A rule without a guid is counted under the empty guid.
        val countObservable = taskRuleHelper.countTasksInRule(rule.ruleGuid ?: "", true)
        val inactiveCheck = InactiveRuleCheck(rule, this)
        return countObservable.flatMap { inactiveCheck(it) }
    }

    private fun showApplyTypeDialog(context: Context?, originalTime: Long, onClickListener: (Int?) -> Unit) {
        val originalDay = Calendar.getInstance()
        originalDay.timeInMillis = originalTime
        val dueDay = Calendar.getInstance()
        dueDay.timeInMillis = task.dueTime
        val isSameDay = originalDay.get(Calendar.YEAR) == dueDay.get(Calendar.YEAR)
                && originalDay.get(Calendar.MONTH) == dueDay.get(Calendar.MONTH)
                && originalDay.get(Calendar.DATE) == dueDay.get(Calendar.DATE)
        // A change within the same day opens option 3 and counts the other tasks in the rule. A
        // change to another day opens option 5 with a count of 0. The dialog's last argument is
        // true when the count is 0.
        val updateOption = if (isSameDay) 3 else 5
        val countObservable =
            if (updateOption == 3) taskHelper.countOtherTasksInRule(task, false) else Observable.just(0)
        countObservable.subscribe { count ->
            OperationDialog.create(context, updateOption, onClickListener, null, count == 0)
        }
    }

    private fun checkPaywallBeforeOperate(
        context: Context?, originalTask: Task, originalTime: Long, applyType: Int?,
        operate: () -> Unit
    ) {
        // Only apply type 3 is checked against the paywall. Every other type runs operate straight
        // away, on the calling thread.
        if (applyType != 3) {
            operate.invoke()
            return
        }
        val paywallCheck = PaywallCheckCallback(operate, context)
        // The count of tasks before originalTime is passed as the reason. The operation runs when
        // the count is 0, or when the account is premium.
        taskHelper.countTasksBefore(originalTask, originalTime, false).subscribe { paywallCheck(it) }
    }

    /**
     * A missing rule is loaded through subscribeLoadTaskRule. Every branch emits true, so the
     * flatMap that follows always runs.
     */
    private fun checkRuleDueTimeChanged(): Observable<Boolean> {
        return if (task.hasEffectiveRuleId) {
            if (taskRule == null) {
                Observable.create<Boolean> { emitter -> subscribeLoadTaskRule(this, emitter) }
            } else {
                Observable.just(true)
            }
        } else {
            Observable.just(true)
        }
    }

    /**
     * Unlike saveTask, this writes at once with createNewRule true. resolveSyncAction gets
     * fromSomething rather than fromCalendar.
     */
    fun doUpdateDueTime(originalDueTime: Long, applyType: Int, fromCalendar: Boolean, fromSomething: Boolean = false) {
        recalculateReminderTime()
        task.logDue("====================== doUpdateDueTime  start  ======================")

        checkRuleDueTimeChanged().flatMap { updateDueTimeByApplyType(applyType, originalDueTime, true, fromCalendar) }
            .doOnComplete(resolveSyncAction(fromSomething, "update due time")).doFinally(TaskRepository.RESULT_HANDLER)
            .subscribe { result ->
                reportCallbackResult(result, "update due time")
                task.logDue("update due time ${formatTime(task.dueTime)}")
            }
    }

    private fun consumeObservablesAndCallback(observables: ArrayList<Observable<Boolean>>, msg: String) {
        // The batch is subscribed to and observed on the io scheduler. An error reports false and
        // logs under msg before doFinally runs.
        rx(observables).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .doOnError { e ->
                reportCallbackResult(false, msg)
                logDataError("consumeObservablesAndCallback for $msg doOnError", e)
            }
            .doOnComplete(resolveSyncAction(msg = msg)).doFinally(TaskRepository.RESULT_HANDLER)
            .subscribe { result ->
                reportCallbackResult(result, msg)
                task.logDue(msg)
            }
    }

    private fun recalculateReminderTime() {
        val reminderType = task.reminderType
        // Type 0 keeps the stored reminder time, and so does type 6 without a rule. If dueTime is 0
        // or less, the old value is written back unchanged.
        if (reminderType != 0) {
            var reminderTime = task.reminderTime
            val dueTime = task.dueTime
            val hasRule = task.hasEffectiveRuleId
            if (dueTime > 0L) {
                val instance = Calendar.getInstance()
                instance.timeInMillis = dueTime
                val timeInMillis = instance.timeInMillis
                // Types 2 to 5 subtract 5 minutes, 30 minutes, 1 hour and 1 day. For example, type
                // 4 with a due time of 10:00 gives a reminder at 09:00. An unknown type gives -1.
                when (reminderType) {
                    1 -> reminderTime = timeInMillis
                    2 -> reminderTime = timeInMillis - 300000
                    3 -> reminderTime = timeInMillis - 1800000
                    4 -> reminderTime = timeInMillis - 3600000
                    5 -> reminderTime = timeInMillis - 86400000
                    // Type 6 keeps the due day and takes the hour and minute of the old reminder.
                    // For example, a due time of 14:00 with an old reminder at 08:30 gives 08:30
                    // on the due day. Seconds and milliseconds are not changed.
                    6 -> if (hasRule) {
                        val reminder = Calendar.getInstance()
                        reminder.timeInMillis = reminderTime
                        instance.set(Calendar.HOUR_OF_DAY, reminder.get(Calendar.HOUR_OF_DAY))
                        instance.set(Calendar.MINUTE, reminder.get(Calendar.MINUTE))
                        reminderTime = instance.timeInMillis
                    }
                    else -> reminderTime = -1L
                }
            }
            task.reminderTime = reminderTime
        }
    }

    private fun isStartDateTaskUpdate(originalDueTime: Long) {
        // The task counts as the series start only if its original due time equals the rule's
        // rfcStartDate exactly. For an all-day rule it must also fall on the same calendar day as
        // identifyInRuleDueTime; otherwise it must equal identifyInRuleDueTime. With no rule, the
        // comparison with null gives false.
        isStartDateTask = (if (taskRule != null && taskRule!!.isAllDay) {
            val originDue = task.identifyInRuleDueTime
            val originalDay = Calendar.getInstance()
            originalDay.timeInMillis = originalDueTime
            val identifyDay = Calendar.getInstance()
            identifyDay.timeInMillis = originDue
            ((originalDay.get(Calendar.YEAR) == identifyDay.get(
                Calendar.YEAR
            )
                    && originalDay.get(Calendar.MONTH) == identifyDay
                .get(Calendar.MONTH)
                    && originalDay.get(Calendar.DATE) == identifyDay.get(
                Calendar.DATE
            )) && originalDueTime == taskRule?.rfcStartDate)
        } else {
            (originalDueTime == task.identifyInRuleDueTime) && originalDueTime == taskRule?.rfcStartDate
        })
        task.logDue("originalDueTime:${formatTime(originalDueTime)} isStartDateTask:$isStartDateTask")
    }

    private fun callbackCanceled() {
        callback.invoke(TaskOperateResult.canceled())
    }

    /**
     * The callback is called before the cache refresh. For example, a rule "r" with newRuleGuid
     * "n" refreshes both ids, while no rule and no new guid only notifies that sync is complete.
     */
    private fun reportCallbackResult(result: Boolean, tags: String) {
        logSyncAction("callback $tags result $result")
        callback.invoke(TaskOperateResult(result))
        if (taskRule?.ruleGuid?.isNotEmpty() == true) {
            batchUpdateTaskRuleCache(arrayOf(taskRule?.ruleGuid, newRuleGuid).filterNotNull().toTypedArray(), true)
        } else if (newRuleGuid.isNullOrEmpty()) {
            notifySyncComplete("callbackOperationResult")
        } else {
            batchUpdateTaskRuleCache(arrayOf(taskRule?.ruleGuid, newRuleGuid).filterNotNull().toTypedArray(), true)
        }
        newRuleGuid = null
        logSyncAction("====================== saveTaskInternal  end  ======================")
    }

    private fun callbackWithContext(context: Context?, operate: () -> Unit) {
        // With a null context nothing runs, and the callback is not called.
        context?: return

        // operate runs only once ConvertResultCallback sees that the conversion is done. Any other
        // conversion result goes straight to the callback.
        task.runEnsureConvert(context, taskRule, ConvertResultCallback(operate, this))
    }

    /**
     * This is the flatMap step of inactivateRuleAfterDueTime. It uses the task's effectiveRuleId,
     * so it should be given the task whose rule is being ended.
     */
    internal class InactivateRuleIfEmpty(
        private val task: Task,
        private val owner: TaskMoveOperation) : (Int) -> Observable<Boolean> {

        override fun invoke(count: Int): Observable<Boolean> {
            return if (count == 0) {
                task.logDue(
                    "no task exist before current task when " +
                            "applyType is APPLY_CURRENT_AND_AFTER, inactivate rule"
                )
                owner.inactivateRuleByGuid(task.effectiveRuleId)
            } else {
                Observable.just(true)
            }
        }
    }

    /**
     * A value counts only if it equals Boolean true, so a false or non-Boolean entry makes the
     * result false.
     */
    internal object AllTrueCombiner : (Array<Any>) -> Boolean {
        override fun invoke(values: Array<Any>) =
            values.all { it == true }
    }

    /**
     * The conversion result decides the next step: the deferred operation runs, or the result
     * becomes the operation's final callback.
     */
    internal class ConvertResultCallback(
        private val operate: () -> Unit,
        private val owner: TaskMoveOperation) : (TaskOperateResult) -> Unit {

        override fun invoke(convertResult: TaskOperateResult) {
            if (convertResult.isConvertAlready) {
                operate.invoke()
            } else {
                owner.callback.invoke(convertResult)
            }
        }
    }
    /**
     * When the reason is 0 the operation proceeds. For any other value it also proceeds for a
     * premium account; otherwise paywall dialog 4 is shown and operate is not run.
     */
    internal class PaywallCheckCallback(
            private val operate: () -> Unit,
            private val context: Context?) : (Int?) -> Unit {

        override fun invoke(reason: Int?) {
            if (reason == 0) {
                operate.invoke()
            } else {
                val payWallChecker = PayWallChecker.getInstance()
                // This compares with false, so a null premium flag also lets the operation
                // proceed.
                val premium = AccountUtils.accountManager().getAccount().getInfo().isPremium()
                if (premium == false) {
                    payWallChecker.showPayWallDialog(context, 4, true)
                } else {
                    operate.invoke()
                }
            }
        }
    }

    /**
     * The apply type picked for a due time change: 5 cancels, any other type passes the paywall
     * check and then queues the due time update.
     */
    internal class DueTimeApplyTypeCallback(
        private val owner: TaskMoveOperation,
        private val context: Context?,
        private val originalTask: Task,
        private val observables: ArrayList<Observable<Boolean>>) : (Int?) -> Unit {

        override fun invoke(applyType: Int?) {
            if (applyType == 5) {
                owner.callbackCanceled()
            } else {
                // The original due time goes to the paywall count. When that passes, the update
                // runs with fromCalendar true.
                owner.checkPaywallBeforeOperate(context, originalTask, originalTask.dueTime, applyType) {
                    owner.addDueTimeUpdate(observables, applyType, originalTask, true)
                }
            }
        }
    }

    /**
     * Like DueTimeApplyTypeCallback, for a change of both the due time and the rule.
     */
    internal class DueTimeAndRuleApplyTypeCallback(
        private val owner: TaskMoveOperation,
        private val context: Context?,
        private val originalTask: Task,
        private val observables: ArrayList<Observable<Boolean>>,
        private val newTaskRule: TaskRule) : (Int?) -> Unit {

        override fun invoke(applyType: Int?) {
            if (applyType == 5) {
                owner.callbackCanceled()
            } else {
                owner.checkPaywallBeforeOperate(context, originalTask, originalTask.dueTime, applyType) {
                    // fromCalendar is true, because these callbacks are only created on the
                    // calendar path.
                    owner.addDueTimeAndRuleUpdate(observables, applyType, originalTask, true, newTaskRule)
                }
            }
        }
    }

    /**
     * Queues the rule update and runs the batch.
     */
    internal class RuleChangeOperate(
        private val observables: ArrayList<Observable<Boolean>>,
        private val owner: TaskMoveOperation,
        private val applyType: Int,
        private val originalTask: Task,
        private val newTaskRule: TaskRule) : () -> Unit {

        override fun invoke() {
            // The rule update is added last, so the batch runs after any basic or due time updates
            // queued earlier in the same list.
            observables.add(owner.updateRuleFromTask(applyType, originalTask, newTaskRule))
            owner.consumeObservablesAndCallback(observables, "update rule")
        }
    }

    /**
     * The task moves to its new list only when that list is not over the task limit.
     */
    internal class MoveTaskResultCallback(
        private val owner: TaskMoveOperation,
        private val originalTask: Task?) : PayWallChecker.PayWallCallback {

        override fun onResult(hitPayWall: Boolean) {
            if (hitPayWall) {
                owner.callbackCanceled()
            } else {
                // The task is saved through forceUpdateBasicProp. With a null original task, a
                // copy with a changed list is compared, so the basic change is always detected.
                owner.forceUpdateBasicProp(originalTask)
            }
        }
    }

    /**
     * After the tasks of a rule were deleted, the rule itself is made inactive.
     */
    internal class InactiveRuleFinish(
        private val owner: TaskMoveOperation,
        private val ruleGuid: String) : (Boolean) -> Observable<Boolean> {

        /**
         * This runs after the tasks have been made inactive. The result is the AND of both steps.
         */
        override fun invoke(tasksInactivated: Boolean): Observable<Boolean> =
            owner.taskRuleHelper.inactiveRule(ruleGuid).map { ruleInactivated -> ruleInactivated && tasksInactivated }
    }

    /**
     * A rule left with no task is made inactive.
     */
    internal class InactiveRuleCheck(
        private val rule: TaskRule,
        private val owner: TaskMoveOperation) : (Int) -> Observable<Boolean> {

        /**
         * A null ruleGuid is passed on as the empty string.
         */
        override fun invoke(count: Int): Observable<Boolean> =
            if (count <= 0) owner.inactivateRuleByGuid(rule.ruleGuid ?: "") else Observable.just(true)
    }

    /**
     * Ends the rule change with the combined result of its updates.
     */
    internal class RuleFromTaskFinish(private val owner: TaskMoveOperation) : (Boolean) -> Observable<Boolean> {

        /**
         * The result passes through unchanged. newRuleGuid is still set here, because
         * reportCallbackResult has not cleared it yet.
         */
        override fun invoke(result: Boolean): Observable<Boolean> {
            owner.task.logDue("update rule from task result $result, new rule ${owner.newRuleGuid}")
            return Observable.just(result)
        }
    }

    /**
     * The other tasks of the series got the new time of day; the task itself is saved next.
     */
    internal class TaskDueTimeUpdateStep(
        private val owner: TaskMoveOperation,
        private val task: Task) : (Boolean) -> Observable<Boolean> {

        /**
         * The save runs only after updateAllDueTime has emitted. The result is true only if both
         * steps are true.
         */
        override fun invoke(othersUpdated: Boolean): Observable<Boolean> =
            owner.taskHelper.updateOrInsertWrapper(task).map { saved -> saved && othersUpdated }
    }

    /**
     * Ends the due time change of a whole series with the combined result.
     */
    internal class AllDueTimeUpdateFinish(
        private val owner: TaskMoveOperation,
        private val rule: TaskRule) : (Boolean) -> Observable<Boolean> {

        /**
         * The result passes through unchanged.
         */
        override fun invoke(result: Boolean): Observable<Boolean> {
            owner.task.logDue("update due time of rule ${rule.ruleGuid} result $result")
            return Observable.just(result)
        }
    }

    /**
     * Emits the new start of the series when a change of the due day applies to all its tasks: the
     * task's new due time. type 0 is the only kind.
     */
    internal class RuleDueTimeUpdate(
        private val task: Task,
        private val rule: TaskRule,
        private val type: Int) : io.reactivex.ObservableOnSubscribe<Long> {

        /**
         * The task's due time is emitted once and the emitter completes, so the step that follows
         * runs exactly once. The type field is not read.
         */
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Long>) {
            task.logDue("rule ${rule.ruleGuid} start moves from ${formatTime(rule.rfcStartDate)} to ${formatTime(task.dueTime)}")
            emitter.onNext(task.dueTime)
            emitter.onComplete()
        }
    }

    /**
     * Moves the rule's start to the new start and takes over the task's time of day; newRule
     * then holds the updated rule.
     */
    internal class RuleDueTimeUpdateStep(
        private val newRule: Ref.ObjectRef<TaskRule>,
        private val task: Task,
        private val owner: TaskMoveOperation,
        private val rule: TaskRule) : (Long) -> Observable<Boolean> {

        override fun invoke(start: Long): Observable<Boolean> {
            // newRule holds the same rule object that was passed to updateWhenDueTimeChange, so
            // RuleDueTimeUpdateFinish sees any change made to that object.
            newRule.element = rule
            return owner.taskRuleHelper.updateWhenDueTimeChange(task, rule, start)
        }
    }

    /**
     * Keeps the updated rule for the operation and passes the result on.
     */
    internal class RuleDueTimeUpdateFinish(
        private val task: Task,
        private val newRule: Ref.ObjectRef<TaskRule>,
        private val rule: TaskRule,
        private val owner: TaskMoveOperation) : (Boolean) -> Observable<Boolean> {

        override fun invoke(result: Boolean): Observable<Boolean> {
            if (result) {
                // The held rule is only replaced on success. When newRule was never set, the
                // original rule is used.
                owner.taskRule = newRule.element ?: rule
            }
            task.logDue("update rule ${rule.ruleGuid} due time result $result")
            return Observable.just(result)
        }
    }

    /** The steps of an edit, for the lambdas that hold the operation. */
    companion object {
        /**
         * These accessors and wrappers let code outside the class's private scope use the private
         * helpers and steps.
         */
        @JvmStatic
        fun taskHelperOf(operation: TaskMoveOperation): TaskRepository = operation.taskHelper

        @JvmStatic
        fun taskRuleHelperOf(operation: TaskMoveOperation): TaskRuleDao = operation.taskRuleHelper

        /** Reports the edit as canceled (the apply-type dialog was dismissed). */
        @JvmStatic
        fun notifyEmptyResult(operation: TaskMoveOperation) = operation.callbackCanceled()

        /** Runs action once the paywall allows the apply type (only type 3 is checked). */
        @JvmStatic
        fun runAfterInactivateCheckFor(
            operation: TaskMoveOperation, context: Context?, originalTask: Task, originalTime: Long, applyType: Int?,
            action: NullaryFunction<Unit>
        ) = operation.checkPaywallBeforeOperate(context, originalTask, originalTime, applyType) { action.invoke() }

        /**
         * This passes straight through to addDueTimeUpdate, so the batch also runs and reports its
         * result.
         */
        @JvmStatic
        fun addDueTimeUpdateStatic(
            operation: TaskMoveOperation, observables: ArrayList<Observable<Boolean>>, applyType: Int?, originalTask: Task,
            fromCalendar: Boolean
        ) = operation.addDueTimeUpdate(observables, applyType, originalTask, fromCalendar)

        /**
         * This passes straight through to addDueTimeAndRuleUpdate, including running the batch.
         */
        @JvmStatic
        fun addDueTimeAndRuleUpdateStatic(
            operation: TaskMoveOperation, observables: ArrayList<Observable<Boolean>>, applyType: Int?, originalTask: Task,
            fromCalendar: Boolean, newRule: TaskRule
        ) = operation.addDueTimeAndRuleUpdate(observables, applyType, originalTask, fromCalendar, newRule)

        /**
         * This returns the Observable without subscribing to it, so nothing is written until the
         * caller subscribes.
         */
        @JvmStatic
        fun updateRuleFor(operation: TaskMoveOperation, applyType: Int?, originalTask: Task, newRule: TaskRule): Observable<Boolean> =
            operation.updateRuleFromTask(applyType, originalTask, newRule)

        /** Runs the queued updates together and reports one result, logged under msg. */
        @JvmStatic
        fun consumeObservablesStatic(operation: TaskMoveOperation, observables: ArrayList<Observable<Boolean>>, msg: String) =
            operation.consumeObservablesAndCallback(observables, msg)

        /** Makes the rule inactive when no task is left in it. */
        @JvmStatic
        fun checkIfRuleInactive(operation: TaskMoveOperation, rule: TaskRule): Observable<Boolean> =
            operation.checkIfInactiveRule(rule)
        /** Loads the task's rule into the operation, then emits true and completes (found or not). */
        @JvmStatic
        fun subscribeLoadTaskRule(operation: TaskMoveOperation, emitter: ObservableEmitter<in Boolean>) {
            // This blocks until the rule lookup emits, so it should run off the main thread. If
            // the lookup emits nothing, blockingFirst throws before true is emitted.
            operation.taskRule = operation.taskRuleHelper.getTaskRuleByRuleId(operation.task.effectiveRuleId).blockingFirst()
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
}
