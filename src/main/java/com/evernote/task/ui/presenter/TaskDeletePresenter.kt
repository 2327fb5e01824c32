/*
 * Deletes a task, or occurrences of a repeating task, after the user confirms. deleteTask sends
 * plain tasks through a confirm dialog to deleteSingleTask, and repeat tasks through
 * runEnsureConvert and an apply-type choice to deleteRepeatTask. deleteRepeatTask loads the rule
 * if it is not known yet, runs the local task and rule updates off the main thread, and may remove
 * the rule when no active tasks remain. Results reach the caller as a TaskOperateResult through
 * callback.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.ui.presenter.TaskConvertPresenter.runEnsureConvert
import android.content.Context
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.util.DialogFactory
import com.obnevio.R
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.notifySyncComplete
import com.obnevio.task.calendar.helper.resolveSyncAction
import com.obnevio.task.calendar.helper.updateTaskRuleCache
import com.obnevio.task.util.showToastRes
import app.ui.OperationDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.task.TaskRepository
import app.task.TaskRuleDao

/**
 * rule may start as null; fetchRule fills it in, and later steps read this field rather than a
 * copy.
 */
class TaskDeletePresenter(
    val task: Task,
    var rule: TaskRule?,
    private val callback: (TaskOperateResult) -> Unit
) {

    private val localRepo: TaskRepository by lazy {
        TaskRepository()
    }

    internal val ruleRepo: TaskRuleDao by lazy {
        TaskRuleDao()
    }

    fun deleteTask(context: Context?, fromCalendar: Boolean) {
        // Without a context nothing runs and the callback is not called.
        if (context == null) {
            return
        }
        if (task.hasEffectiveRuleId) {
            // 重复任务需要特殊处理
            task.runEnsureConvert(context, rule) { convertResult ->
                if (convertResult.isConvertAlready) {
                    // 已经转义了，那就跳到正常的重复任务处理逻辑
                    showApplyTypeDialog(context, fromCalendar)
                } else {
                    callback.invoke(convertResult)
                }
            }
        } else {
            // 如果是普通任务则走普通的流程
            showDeleteConfirmDialog(context) {
                this.deleteSingleTask(false)
            }
        }
    }

    private fun showDeleteConfirmDialog(context: Context, onPositiveClick: () -> Unit) {
        val builder = DialogFactory.createPaddedDialogBuilder(context)
        builder.setTitle(R.string.task_delete_dialog_title)
        builder.setMessage(R.string.task_delete_dialog_message)
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
            onPositiveClick.invoke()
        }
        builder.setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE)
        builder.create().show()
    }

    private fun showApplyTypeDialog(context: Context, fromCalendar: Boolean) {
        // The stored choice is compared with 0 to set the last OperationDialog argument.
        val single = localRepo.getDeleteChoice(task, false)
        single.subscribe { next ->
            if (fromCalendar) {
                OperationDialog.create(context, 1, { applyType ->
                    if (applyType == 5) {
                        callback.invoke(TaskOperateResult.alreadyConverted())
                    } else {
                        deleteRepeatTask(applyType, false)
                    }
                }, null, next == 0)
            } else {
                showDeleteConfirmDialog(context) {
                    // Outside the calendar there is no type choice, so confirming always uses type
                    // 1, which inactivates the whole rule.
                    deleteRepeatTask(1, false)
                }
            }
        }
    }

    fun deleteSingleTask(fromSecondProject: Boolean) { // 单个删除
        task.logDue("======================  deleteSingleTask  start  ======================")
        // A failed local delete turns into false instead of an error, the work runs on the io
        // scheduler, and the result is handled on the main thread.
        val single = localRepo.deleteIfLoadLocalTask(task)
            .onErrorReturnItem(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(resolveSyncAction(fromSecondProject, "delete single task"))
        single.subscribe {
            // If notifying or the callback throws, a toast is shown and the callback is called
            // again with false.
            runCatching {
                notifySyncComplete("delete ${task.title} onComplete")
                callback.invoke(TaskOperateResult(it))
                task.logDue("======================  deleteSingleTask  end  ======================")
            }.onFailure {
                showToastRes(R.string.delete_failed)
                logDataError("delete single task:${task.title} error", it)
                callback.invoke(TaskOperateResult(false))
            }
        }
    }

    /**
     * 删除重复任务
     */
    fun deleteRepeatTask(applyType: Int?, fromSecondProject: Boolean) {
        // A null applyType does nothing and reports nothing.
        if (applyType != null) {
            task.logDue("======================  deleteRepeatTask  start  ======================")
            // Without a known rule, fetchRule loads it first; its emitted value only starts the
            // delete and is not used.
            val observable = rule?.let { Observable.just(true) }
                    ?: Observable.create<Boolean>(::fetchRule)
            observable.flatMap {
                deleteCurrentTask(applyType)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(resolveSyncAction(fromSecondProject, "delete task applyType $applyType"))
                    .subscribe({
                        callback.invoke(TaskOperateResult(it))
                        task.logDue("delete task applyType $applyType")
                        // The rule cache is refreshed only for a non-empty GUID.
                        if (rule?.ruleGuid?.isNotEmpty() == true) {
                            updateTaskRuleCache(rule?.ruleGuid ?: "", true)
                        }
                        task.logDue("======================  delete task applyType $applyType  end  ======================")
                    }, {
                        logDataError("delete task applyType $applyType:${task.title} error", it)
                        callback.invoke(TaskOperateResult(false))
                    })
        }
    }

    private fun deleteCurrentTask(applyType: Int): Observable<Boolean> { // 删除重复任务
        val ruleTmp = rule
        // Each type pairs a task priority update with a rule change and reports true only if both
        // report true. Type 1 inactivates the rule, type 2 updates it by this task, and type 3
        // updates its until bound to the task's due time. A null rule or any other type gives
        // false.
        return when (applyType) {
            1 -> {
                if (ruleTmp != null) {
                    val updateTaskObservable = localRepo.updateTaskPriority(task, 1)
                    val deleteRuleObservable = ruleRepo.inactiveRule(ruleTmp.ruleGuid ?: "")
                    Observable.zip(updateTaskObservable, deleteRuleObservable,
                            BiFunction<Boolean, Boolean, Boolean> { deleteTask, inactiveRule ->
                                deleteTask && inactiveRule
                            })
                } else {
                    Observable.just(false)
                }
            }
            2 -> {
                if (ruleTmp != null) {
                    val updateTaskObservable = localRepo.updateTaskPriority(task, 2)
                    val updateRuleObservable = ruleRepo.updateRuleByTask(task, ruleTmp)
                    Observable.zip(updateTaskObservable, updateRuleObservable,
                            BiFunction<Boolean, Boolean, Boolean> { deleteTask, addExdate ->
                                deleteTask && addExdate
                            })
                            .flatMap {
                                // The inactive check runs only after both updates succeeded;
                                // otherwise false passes through.
                                if (it) checkIfInactive(applyType) else Observable.just(it)
                            }
                } else {
                    Observable.just(false)
                }
            }
            3 -> {
                if (ruleTmp != null) {
                    val updateTaskObservable = localRepo.updateTaskPriority(task, 3)
                    val updateRuleObservable = ruleRepo.updateUntilRule(task, ruleTmp, task.dueTime)
                    Observable.zip(updateTaskObservable, updateRuleObservable,
                            BiFunction<Boolean, Boolean, Boolean> { deleteTask, updateRule ->
                                deleteTask && updateRule
                            })
                            .flatMap {
                                if (it) checkIfInactive(applyType) else Observable.just(it)
                            }
                } else {
                    Observable.just(false)
                }
            }
            else -> {
                Observable.just(false)
            }
        }
    }

    // 获取Rule
    private fun fetchRule(emitter: ObservableEmitter<Boolean>) {
        // blockingGet blocks the subscribing thread. deleteRepeatTask subscribes on the io thread,
        // so this runs there.
        rule = ruleRepo.getTaskRuleByRuleId(task.effectiveRuleId).blockingFirst()
        // Emitting true lets the flatMap in deleteRepeatTask go on with rule now set.
        emitter.onNext(true)
        emitter.onComplete()
    }

    // 看是否处于非活跃时序
    internal fun checkIfInactive(applyType: Int): Observable<Boolean> {
        // No active tasks left under the rule deletes it along with its exception dates; otherwise
        // the result is true. A null rule gives false.
        return rule?.let { taskRule ->
            ruleRepo.fetchActiveTasks(taskRule.ruleGuid ?: "", true).map { it.isEmpty() }
                    .flatMap { newPeriod ->
                        if (newPeriod) {
                            ruleRepo.deleteRuleWithExDate(task, taskRule)
                        } else {
                            Observable.just(true)
                        }
                    }
        } ?: Observable.just(false)
    }
}
