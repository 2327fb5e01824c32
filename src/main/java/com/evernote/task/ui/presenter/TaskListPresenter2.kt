/*
 * Runs batch task edits, task list deletion and task list renaming on RxJava's io scheduler, and
 * reports succeeded, failed or conversion results on the Android main thread. The batch methods
 * clone the input tasks, build a cold observable for the repository write and hand it to
 * runAfterConvert. runAfterConvert first asks convertUnconvertedRules whether the tasks' rules
 * still need converting, and subscribes the write only when they do not. Deleting or renaming a
 * list zips three separate writes and reports success only when all three return true.
 * deleteTaskList and checkConvert block their calling thread, so they expect to run inside
 * io-scheduled observables.
 */
package com.evernote.task.ui.presenter

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.task.model.Task
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskRule
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ralverix.database.OfflineFetchSubscriber
import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCache
import com.obnevio.task.calendar.helper.filterTasksByTimeAndList
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.markDirtyColumns
import com.obnevio.task.calendar.helper.resolveSyncAction
import io.reactivex.internal.operators.observable.ObservableCreate
import app.task.DelegatingSubscriber
import app.task.TaskListRepository
import app.task.TaskListTitleUpdate
import app.task.TaskRepository
import app.task.TaskRuleDao
import app.task.UpdateTaskListTitleSubscriber
import java.util.concurrent.CountDownLatch

object TaskListPresenter2 {

    /**
     * Created on first access through Kotlin's synchronized lazy and shared by every call on this
     * singleton; the two repositories below follow the same pattern.
     */
    private val taskHelper: TaskRepository by lazy { TaskRepository() }

    private val taskRuleHelper: TaskRuleDao by lazy { TaskRuleDao() }

    private val taskListHelper: TaskListRepository by lazy { TaskListRepository() }

    /**
     * Batch delete [tasks].
     */
    fun batchDeleteTasks(tasks: List<Task>?, listener: (TaskOperateResult) -> Unit) {
        // The background write gets the objects returned by clone() instead of the caller's list,
        // and a null list becomes empty.
        val simpleTasks = cloneTasks(tasks)
        // With nothing to delete the result is a ready true. runAfterConvert then gets
        // alreadyConverted for the empty list and subscribes, so the listener receives succeeded
        // without any database work.
        val task: io.reactivex.Observable<Boolean> = if (simpleTasks.isEmpty()) {
            io.reactivex.Observable.just(true)
        } else {
            // The observable is cold, so deleteTasks runs on the io scheduler only once
            // runAfterConvert subscribes. resolveSyncAction is attached to completion, which does
            // not fire if deleteTasks throws.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean> {
                val batchResult = taskHelper.deleteTasks(simpleTasks)

                it.onNext(batchResult)
                it.onComplete()
            }).doOnComplete(resolveSyncAction(msg = "batch delete")).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }
        // Passing the clones means the rule check looks at the same snapshot the write will use.
        runAfterConvert(simpleTasks, task, listener)
    }

    /**
     * Batch update [tasks] with due time [updateDueTime].
     */
    fun batchUpdateDueTime(
        tasks: List<Task>?,
        updateDueTime: Long,
        isRuleUpdate: Boolean,
        listener: (TaskOperateResult) -> Unit
    ) {
        val simpleTasks = cloneTasks(tasks)
        val task: io.reactivex.Observable<Boolean> = if (simpleTasks.isEmpty()) {
            io.reactivex.Observable.just(true)
        } else {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean> {
                // isRuleUpdate is forwarded unchanged; TaskRepository.updateDueTime decides how it
                // affects the write.
                it.onNext(taskHelper.updateDueTime(simpleTasks, updateDueTime, isRuleUpdate))
                it.onComplete()
            }).doOnComplete(resolveSyncAction(msg = "batch update due time")).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }

        runAfterConvert(simpleTasks, task, listener)
    }

    /**
     * Batch move [tasks] to the task list [taskListGuid].
     */
    fun batchUpdateTaskList(
        tasks: List<Task>?,
        taskListGuid: String,
        taskListTitle: String,
        listener: (TaskOperateResult) -> Unit
    ) {

        val simpleTasks = cloneTasks(tasks)
        val task: io.reactivex.Observable<Boolean> = if (simpleTasks.isEmpty()) {
            io.reactivex.Observable.just(true)
        } else {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean> {
                it.onNext(taskHelper.updateTaskList(simpleTasks, taskListGuid, taskListTitle))
                it.onComplete()
            }).doOnComplete(resolveSyncAction(msg = "batch update task list")).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }

        // Same flow as the other batch methods: if any cloned task's rule still needs converting,
        // the move is never subscribed and the listener gets the conversion result instead.
        runAfterConvert(simpleTasks, task, listener)
    }

    /**
     * Emits the convert check result of the tasks in the task list.
     */
    fun checkConvertObservable(taskListGuid: String): io.reactivex.Observable<TaskOperateResult> =
        io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<TaskOperateResult> {
            // No scheduler is set here, so checkConvert runs on the subscribing thread. Its latch
            // is released from a main-thread callback, so this observable must not be subscribed
            // on the main thread.
            checkConvert(taskListGuid, it)
        })

    /**
     * Deletes a task list in three steps and calls listener on the main thread, with succeeded
     * only if all three steps report true.
     */
    fun deleteTaskListWithRules(taskListGuid: String, listener: (TaskOperateResult) -> Unit) {
        // Errors from this step become false, so a failure shows up as a failed result instead of
        // ending the zip.
        val deleteTaskListObservable =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean>(OfflineFetchSubscriber(taskListHelper, taskListGuid) as io.reactivex.ObservableOnSubscribe<Boolean>))
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())

        // Zero is passed as DelegatingSubscriber's third argument; as in the first step, any error
        // becomes false.
        val deleteTaskInObservable =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean>(DelegatingSubscriber(taskHelper, taskListGuid, 0) as io.reactivex.ObservableOnSubscribe<Boolean>)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)

        // This step has no subscribeOn of its own, so zip subscribes it on the io thread chosen
        // below, which matters because deleteTaskList blocks. No error fallback is attached, so an
        // exception here reaches the subscriber's error handler instead of becoming false.
        val deleteTaskRuleObservable =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean> {
                deleteTaskList(taskListGuid, it)
            })

        io.reactivex.Observable.zip(
            deleteTaskListObservable,
            deleteTaskInObservable,
            deleteTaskRuleObservable,
            { isDeleteTaskListSuccess: Boolean, isInactiveAllTaskSuccess: Boolean, isInactiveRuleSuccess: Boolean ->

                logSyncAction(
                    "delete task list: $taskListGuid" +
                        ", delete task list result: $isDeleteTaskListSuccess" +
                        ", delete unrepeat task result: $isInactiveAllTaskSuccess" +
                        ", delete task and rule result: $isInactiveRuleSuccess"
                )

                // Example: true, true, false yields false, so the listener receives failed even
                // though the first two steps succeeded.
                isDeleteTaskListSuccess && isInactiveAllTaskSuccess && isInactiveRuleSuccess
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(resolveSyncAction(msg = "delete task list"))
            .subscribe({ result: Boolean ->
                listener.invoke(
                    if (result) {
                        TaskOperateResult.succeeded()
                    } else {
                        TaskOperateResult.failed()
                    }
                )
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Moves the rule tasks of [taskListGuid] to the default task list or inactivates their rules.
     */
    fun deleteTaskList(taskListGuid: String, it: io.reactivex.ObservableEmitter<Boolean>) {

        // Keyed by rule guid; each value holds tasks of that rule, and the loop below handles each
        // key once.
        val inGroupTasksMap = taskHelper.groupRuleTasksInList(taskListGuid)
        // Keyed by rule guid with one Task per rule. Its dueTime and taskListId are compared
        // below, and the null arguments go to the helper unchanged.
        val tasksMap = filterTasksByTimeAndList(null, null)
        val ruleGuidList = mutableListOf<String>()
        for ((ruleGuid, tasks) in inGroupTasksMap) {
            val minDueTimeTask = tasksMap[ruleGuid]

            val taskInGroup = getMinDueTimeTaskIncludeTaskListInRule(ruleGuid)
            // Task list of the earliest due task of the rule
            val minDueTaskListId = if (minDueTimeTask != null && taskInGroup != null) {
                // The earlier candidate wins, and a tie goes to the in-memory task. Example:
                // in-memory due 1000 in list A and database due 2000 in list B gives A.
                if (minDueTimeTask.dueTime <= taskInGroup.second) minDueTimeTask.taskListId else taskInGroup.first
            } else if (minDueTimeTask != null) {
                minDueTimeTask.taskListId
            } else {
                taskInGroup?.first
            }

            // If the rule's earliest task is in another list, the rule is kept and only this
            // list's tasks of it move to the default list. Otherwise the rule and all its tasks
            // are inactivated, and its guid is queued for the cache refresh.
            if (minDueTaskListId != null && minDueTaskListId != taskListGuid) {
                val moveToDefaultTaskList = moveToDefaultTaskList(tasks?.map { it.guid })
                logSyncAction("delete task list: $taskListGuid, move to default task list, result: $moveToDefaultTaskList")
            } else {
                // blockingFirst waits on the current thread, which is why this method must run off
                // the main thread.
                val r = taskHelper.inactiveAllTasksOfRule(ruleGuid).blockingFirst() as Boolean?
                val rr = taskRuleHelper.inactiveRuleByGuid(ruleGuid)

                ruleGuidList.add(ruleGuid)
                logSyncAction("in db case, delete task list: $taskListGuid, delete rule: $ruleGuid, inactive rule result: $rr, inactive all task result: $r")
            }
        }

        val tasksFilterGroup = mutableMapOf<String, Task>()

        // Covers rules that have no grouped tasks in this list but whose in-memory task points at
        // it. These rules are inactivated directly, without the earliest-task comparison.
        tasksMap.forEach { (ruleGuid, task) ->
            if (!inGroupTasksMap.keys.contains(ruleGuid) && task.taskListId == taskListGuid) {
                tasksFilterGroup[ruleGuid] = task
            }
        }

        for ((ruleGuid, _) in tasksFilterGroup) {
            val r = taskHelper.inactiveAllTasksOfRule(ruleGuid).blockingFirst() as Boolean?
            val rr = taskRuleHelper.inactiveRuleByGuid(ruleGuid)
            ruleGuidList.add(ruleGuid)
            logSyncAction("in memory case, delete task list: $taskListGuid, delete rule: $ruleGuid, inactive rule result: $rr, inactive all task result: $r")
        }

        // One batched cache update covers all inactivated rules; rules whose tasks were only moved
        // are not included.
        if (ruleGuidList.isNotEmpty()) batchUpdateTaskRuleCache(ruleGuidList.toTypedArray(), true)

        // Always emits true once both loops finish; the individual move and inactivate results are
        // only logged.
        it.onNext(true)
        it.onComplete()
    }

    /**
     * Returns the task list id and due time of the earliest active task of the rule [ruleGuid].
     */
    private fun getMinDueTimeTaskIncludeTaskListInRule(ruleGuid: String): Pair<String?, Long>? {
        // Stays null only when the query or cursor access throws.
        var result: Pair<String?, Long>? = null
        var cursor: Cursor? = null
        try {
            // Ordering by due_time ASC with LIMIT 1 picks the matching row with the smallest
            // due_time, where the rule guid may match either rfc_rule_guid or rule_id.
            cursor = taskHelper.account.getDatabase().readableDatabase.rawQuery(
                "SELECT task_list_id,title,due_time FROM task WHERE active = 0 AND task_state = 1 AND ( rfc_rule_guid = ? OR rule_id = ? ) ORDER BY due_time ASC LIMIT 1",
                arrayOf(ruleGuid, ruleGuid)
            )
            var taskListId: String? = ""
            var taskTitle: String?
            var dueTime = 0L
            // With no matching row the pair is ("", 0L), so callers get a non-null pair with an
            // empty list id rather than null.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                taskListId = cursor.getString(0)
                taskTitle = cursor.getString(1)
                dueTime = cursor.getLong(2)
            } else {
                taskTitle = ""
            }
            result = Pair(taskListId, dueTime)
            logSyncAction("getMinDueTimeTaskIncludeTaskListInRule from ruleGuid=$ruleGuid taskListId=$taskListId taskTitle=$taskTitle time=${formatTime(dueTime)}")
        } catch (e: Exception) {
            logDataError("getMinDueTimeTaskInRule error", e)
        } finally {
            // The cursor is closed on both the success path and the error path.
            cursor?.close()
        }
        return result
    }

    private fun moveToDefaultTaskList(taskGuids: List<String>?): Boolean {
        // A null or empty list counts as success, so a no-op move is not reported as a failure.
        if (taskGuids == null) return true
        return try {
            if (taskGuids.isEmpty()) {
                true
            } else {
                // Each guid is quoted with sqlEscapeString, so guids a and b give guid IN
                // ('a','b'). The values are inline, so the where-args are null.
                val where = "guid IN (" + taskGuids.joinToString(",") { DatabaseUtils.sqlEscapeString(it) } + ")"
                val values = ContentValues()
                values.put("task_list_id", "default")
                // The title is read from the app's string resources at call time.
                values.put("task_list_title", Evernote.getAppContext().getString(R.string.task_inbox))
                values.markDirtyColumns()
                val update = taskHelper.account.getDatabase().writableDatabase.update("task", values, where, null)
                logSyncAction("moveToDefaultTaskList affectRow=$update, taskGuids=${TextUtils.join(",", taskGuids)}")
                // Success means at least one row changed; if none of the guids match a row, the
                // result is false.
                update > 0
            }
        } catch (e: Exception) {
            logDataError("moveToDefaultTaskList error", e)
            false
        }
    }

    /**
     * Null input yields an empty list, which the batch methods treat as the no-op path.
     */
    private fun cloneTasks(tasks: List<Task>?): List<Task> =
        tasks?.map { it.clone() } ?: listOf()

    private fun runAfterConvert(
        tasks: List<Task>?,
        observable: io.reactivex.Observable<Boolean>,
        listener: (TaskOperateResult) -> Unit
    ) {
        // The write observable is subscribed only when conversion reports isConvertAlready. Any
        // other result goes straight to the listener and the write never runs.
        convertUnconvertedRules(tasks) {
            if (it.isConvertAlready) {
                // Subscribing here starts the io work, and the Boolean result is delivered on the
                // main thread.
                observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ result: Boolean ->
                    listener(if (result) TaskOperateResult.succeeded() else TaskOperateResult.failed())
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                listener(it)
            }
        }
    }

    private fun convertUnconvertedRules(
        tasks: List<Task>?,
        listener: (TaskOperateResult) -> Unit
    ) {
        // Tasks without an effective rule id never need conversion and are dropped.
        val convertibleTasks =
            tasks?.filter { it.hasEffectiveRuleId }

        // No task has a rule to convert, callback directly and return.
        if (convertibleTasks.isNullOrEmpty()) {
            // On this path the listener is called synchronously on the caller's thread; the
            // asynchronous path below calls back on the main thread.
            listener(TaskOperateResult.alreadyConverted())
            return
        }
        // One rule lookup per task, so two tasks of the same rule produce two lookups, and that
        // rule may appear twice in the zipped list.
        val taskRules = convertibleTasks.map {
            with(TaskConvertPresenter) { it.getTaskRule(null) }
        }

        // zip waits for every lookup, discards results that are not TaskRule, and keeps only rules
        // that isConvertible accepts.
        io.reactivex.Observable.zip(
            taskRules,
            { results: Array<Any> ->
                results.filterIsInstance<TaskRule>().filter { TaskConvertPresenter.isConvertible(it) }
            }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ unconvertedRules: List<TaskRule>? ->
                if (unconvertedRules.isNullOrEmpty()) {
                    // All rules are converted, callback.
                    listener(TaskOperateResult.alreadyConverted())
                } else {
                    logSyncAction("wait convert rules: ${unconvertedRules.joinToString { "${it.ruleGuid}=${it.getBasicProp().title}" }} when batch update task")
                    // Wait for the rules to be converted.
                    val activity: Activity = AccountUtils.visibility().getCurrentActivity()!!
                    // The !! above throws when no activity is current. convertRules receives the
                    // listener directly, so its result becomes the caller's result.
                    TaskConvertPresenter.convertRules(
                        activity,
                        unconvertedRules.map { it.ruleGuid }.toTypedArray(),
                        onResult = listener
                    )
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Checks whether the rules used in a task list still need converting and emits one result. It
     * blocks until the check finishes, so it must not run on the main thread, where the awaited
     * callback is delivered.
     */
    fun checkConvert(taskListGuid: String, it: io.reactivex.ObservableEmitter<TaskOperateResult>) {
        val inGroupTasksMap = taskHelper.groupRuleTasksInList(taskListGuid)

        var simpleTasks: List<Task>
        // The initial failed value is replaced on both branches before it is emitted.
        var checkResult = TaskOperateResult.failed()

        if (inGroupTasksMap.isEmpty()) {
            logSyncAction("no task in task list: $taskListGuid when check convert")
            checkResult = TaskOperateResult.alreadyConverted()
        } else {
            val latch = CountDownLatch(1)
            // One representative task per rule group is enough, because conversion is decided per
            // rule.
            simpleTasks = inGroupTasksMap.values.map {
                it.first()
            }
            convertUnconvertedRules(simpleTasks) {
                checkResult = it
                latch.countDown()
            }
            // Released only by the conversion callback; await has no timeout.
            latch.await()
        }
        it.apply {
            onNext(checkResult)
            onComplete()
        }
    }

    /**
     * Saves taskList and passes its new title to the task and rule helpers, emitting true only
     * when all three steps succeed.
     */
    fun updateTaskList(taskList: TaskList): io.reactivex.Observable<Boolean> {

        // The observable from saveTaskList is used as is; its errors become false only through the
        // final onErrorReturnItem.
        val deleteTaskListObservable = taskListHelper.saveTaskList(taskList)

        val updateTaskListObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean>(TaskListTitleUpdate(taskHelper, taskList.title, taskList.guid))).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)

        val updateTaskRule =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Boolean>(UpdateTaskListTitleSubscriber(taskRuleHelper, taskList.guid, taskList.title) as io.reactivex.ObservableOnSubscribe<Boolean>)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)

        return io.reactivex.Observable.zip(
            deleteTaskListObservable,
            updateTaskListObservable,
            updateTaskRule,
            { updateTaskListSuccess: Boolean, updateTaskSuccess: Boolean, updateTaskRuleSuccess: Boolean ->

                logSyncAction(
                    "update task list: ${taskList.guid}" +
                        ", new title: ${taskList.title}" +
                        ", update task list result: $updateTaskListSuccess" +
                        ", update task result: $updateTaskSuccess" +
                        ", update task rule result: $updateTaskRuleSuccess"
                )
                // Same all-or-nothing combination as deletion; nothing runs until the caller
                // subscribes.
                updateTaskListSuccess && updateTaskSuccess && updateTaskRuleSuccess
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(false)
    }
}
