/*
 * Reads and writes task lists in the local task table, either directly through the account's
 * SQLite database or through its provider client, and exposes each operation as an RxJava
 * Observable. Most operations wrap a subscribe body in ObservableCreate, pass it through
 * RxJavaPlugins.onAssembly and subscribe on the io scheduler; several also deliver on the Android
 * main thread. Batch saves and deletes share one transaction per call and count per-row successes,
 * so they report true only when every list succeeded. Writes are guarded by comparing the stored
 * updated_time with the list's clientUpdatedTime. Deleting a list also removes its tasks through a
 * TaskRepository instance and deactivates their rules.
 */
package app.task

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.ViewUtils
import com.evernote.eninkcontrol.model.ResultEmitter
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.model.TaskList
import com.evernote.task.util.TaskSyncUtils
import com.obnevio.task.calendar.helper.filterTasksByTimeAndList
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.logUi
import com.obnevio.task.calendar.helper.logUiError
import com.obnevio.task.calendar.helper.TaskRuleExt.markDirty
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableJust
import logging2.Logger2
import io.reactivex.Observable as Observable2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.functions.Action as ActionRunnable
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers

/**
 * Uses the inherited account for the writable and readable database and for the provider client;
 * rows with data_type 1 are read as task lists.
 */
class TaskListRepository : BaseTaskRepository<TaskList>() {

    companion object {
        const val NONE = 0

        init {
            Logger2.forClass(TaskListRepository::class.java)
        }
    }

    /**
     * Task-level work is delegated to this single TaskRepository instance: deleting a list's
     * tasks, range and type queries, and creating tasks.
     */
    private val taskStore = TaskRepository()

    //<editor-fold desc="Public Methods">
    /**
     * save task list.
     */
    fun saveTaskList(taskList: TaskList): Observable2<Boolean> {
        // Any error becomes a false emission rather than an error signal; the write runs on io and
        // the result is observed on the main thread.
        return ObservableFactory.onAssembly(ObservableCreate(TaskListUpdateSubscriber(this, taskList) as ObservableOnSubscribe<Boolean>))
                .onErrorReturnItem(false)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Inserts a new task list after the largest stored sort index (TaskListCreate, TaskListInsert);
     * emits whether the row was written.
     */
    fun createTaskList(taskList: TaskList): Observable2<Boolean> {
        // The max sort index is read first, and flatMap starts the insert only once it arrives.
        // Unlike saveTaskList, no observeOn is applied here.
        return ObservableFactory.onAssembly(ObservableCreate(MaxSortIndexSubscriber(this) as ObservableOnSubscribe<Int>))
                .flatMap { maxSortIndex -> TaskListCreate(this, taskList).apply(maxSortIndex) as Observable2<Boolean> }
                .onErrorReturnItem(false)
                .subscribeOn(RxSchedulers.io())
    }

    /**
     * Upserts every list inside one transaction and emits true only if each upsert returned a
     * positive value; for two lists where one is stale, successfulPuts is 1 and the result is
     * false.
     */
    fun saveTaskLists(taskLists: List<TaskList>): Observable2<Boolean> {
        return ObservableFactory.onAssembly(ObservableJust(taskLists))
                .map({ list ->
                    var successfulPuts: Long = 0
                    val database = account.databaseHelper.writableDatabase
                    try {
                        // If the fold throws, setTransactionSuccessful is skipped, endTransaction
                        // rolls back every row written so far, and successfulPuts stays 0.
                        database.beginTransaction()
                        successfulPuts = list.fold(0L, { v, i ->
                            if (upsertTaskList(database, i) > 0) {
                                v + 1
                            } else {
                                v
                            }
                        })
                        database.setTransactionSuccessful()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        database.endTransaction()
                    }
                    // An empty input gives 0 == 0, so it emits true.
                    successfulPuts == list.size.toLong()
                })
                .onErrorReturnItem(false)
                .subscribeOn(RxSchedulers.io())
    }

    /**
     * Returns a positive value when something was written: either the updated row count or the
     * rowid from insert. Otherwise it returns 0, or -1 if SQLiteDatabase.insert fails.
     */
    fun upsertTaskList(db: SQLiteDatabase, it: TaskList): Long {
        try {
            // The update only matches when the stored updated_time is not later than the incoming
            // clientUpdatedTime, so an older copy never overwrites a newer stored row.
            var result = db.update("task",
                    it.toContentValues(),
                    "guid=? AND updated_time<=?",
                    arrayOf(it.guid, it.clientUpdatedTime.toString())).toLong()
            if (result > 0) {
                return result
            } else {
                // A zero update count can mean either that the guid is missing or that the stored
                // row is newer; this guid-only query tells the two apart.
                var existed = false
                try {
                    val cursor = db.query("task", null,
                            "guid=?",
                            arrayOf(it.guid), null, null, null)
                    cursor?.use {
                        if (it.count > 0) {
                            existed = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result = try {
                    // Insert only for an unknown guid; an existing but newer row is left untouched
                    // and 0 is returned, which the batch callers count as a failure.
                    if (!existed) {
                        db.insert("task", null, it.toContentValues())
                    } else {
                        0L
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * Marks a task list as deleted.
     *
     * @param listId
     * Emits true if the TaskList has been found and the change succeeded, else false.
     */
    fun deleteWithoutTask(listId: String, emitter: ObservableEmitter<Boolean>) {
        // Runs synchronously on the caller's thread, blocking on each inner observable with
        // blockingFirst, and always reports one value plus completion through the given emitter; a
        // missing row or any exception leaves success false.
        var success = false
        var cursor: Cursor? = null
        try {
            cursor = account.getProviderClient().query(ProviderContract.TaskListColumns.CONTENT_URI, null,
                    "guid=? AND data_type=?", arrayOf(listId, 1.toString()),
                    null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val taskList = TaskList.fromCursor(cursor)
                    // A syncState of -1 takes the TaskListDeleteSubscriber path; every other state
                    // takes the update path below.
                    if (taskList.syncState == -1) {
                        success = ObservableFactory.onAssembly(ObservableCreate(TaskListDeleteSubscriber(this, taskList) as ObservableOnSubscribe<Boolean>))
                                .onErrorReturnItem(false)
                                .blockingFirst()
                    } else {
                        // The update path writes active=1, a fresh updatedTime and dirty=1 through
                        // TaskListUpdater. getDirtyTaskLists later picks up such a row as
                        // operation 2 if its syncTime is positive, and getTaskListByGuid no longer
                        // matches it.
                        taskList.active = 1
                        taskList.updatedTime = System.currentTimeMillis()
                        taskList.dirty = 1
                        success = ObservableFactory.onAssembly(ObservableCreate(TaskListUpdater(this, taskList) as ObservableOnSubscribe<Boolean>))
                                .onErrorReturnItem(false)
                                .blockingFirst()
                    }
                }
            }
        } catch (e: Exception) {
            logDataError("deleteLocalWithoutTask error:", e)
        } finally {
            cursor?.close()
        }
        logSyncAction("deleteLocalWithoutTask taskListGuid:$listId result:$success")
        emitter.onNext(success)
        emitter.onComplete()
    }

    /**
     * Deletes the given task lists, with their tasks and rules, in one transaction.
     *
     * @return whether every task list was deleted.
     */
    fun deleteTaskLists(taskLists: List<TaskList>): Observable2<Boolean> =
            ObservableFactory.onAssembly(ObservableJust(taskLists))
                    .map({ list ->
                        var success = 0L
                        val database = account.databaseHelper.writableDatabase
                        try {
                            database.beginTransaction()
                            success = list.fold(0L, { v, i ->
                                val result = deleteTaskList(database, i)
                                if (result > 0) {
                                    // The sync notification is sent per deleted list inside the
                                    // fold, before the transaction is committed.
                                    TaskSyncUtils.onTaskListDeleted(i.guid)
                                    v + 1
                                } else {
                                    v
                                }
                            })
                            database.setTransactionSuccessful()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            database.endTransaction()
                        }
                        // A list that the time guard skips counts as not deleted, so the whole
                        // call emits false.
                        success == list.size.toLong()
                    })
                    .onErrorReturnItem(false)
                    .subscribeOn(RxSchedulers.io())

    /**
     * Uses the same updated_time guard as upsertTaskList. Tasks and rules are removed only when
     * the list row itself was deleted. Returns the deleted row count, or 0 for a stale row or an
     * exception.
     */
    fun deleteTaskList(db: SQLiteDatabase, it: TaskList): Long {
        try {
            val result = db.delete("task",
                    "guid=? AND updated_time<=?",
                    arrayOf(it.guid, it.clientUpdatedTime.toString())).toLong()
            if (result > 0) {
                // Both calls receive the same db handle, so when called from deleteTaskLists they
                // run inside its transaction.
                taskStore.deleteTasksByListId(db, it.guid)
                deleteRulesByTaskListId(db, it.guid, it.clientUpdatedTime)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun getTaskLists(includeArchived: Boolean): Observable2<List<TaskList>> {
        // includeArchived is handed to TaskListLoader, which produces the rows; the result is
        // observed on the main thread.
        return ViewUtils.withEmptyList(ObservableFactory.onAssembly(ObservableCreate(TaskListLoader(this, includeArchived)))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
    }

    fun getTaskListByGuid(guid: String): Observable2<TaskList> {
        return ObservableFactory.onAssembly(ObservableCreate(object : ObservableOnSubscribe<TaskList> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<TaskList>) {
                var cursor: Cursor? = null
                try {
                    // Only rows with data_type 1 and active=0 match, so a list that
                    // deleteWithoutTask has set to active=1 is not found here.
                    val selection = "guid=? AND data_type=? AND active=?"
                    val selectionArgs = arrayOf(guid, 1.toString(), 0.toString())

                    cursor = account.getProviderClient().query(ProviderContract.TaskListColumns.CONTENT_URI, null, selection, selectionArgs,
                            null)
                    if (cursor == null || cursor.count == 0) {
                        emitter.onNext(null)
                    } else {
                        cursor.moveToNext()
                        val taskList = TaskList.fromCursor(cursor)
                        emitter.onNext(taskList)
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                } finally {
                    if (cursor != null) cursor.close()
                }
                emitter.onComplete()
            }

        }))
                .onErrorReturnItem(TaskList.newTaskList().build())
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * For each list with a non-empty guid, blocks on that list's range query and records the size
     * both in the map and on the TaskList itself, so callers holding those objects also see
     * taskCount change. A null or empty collection yields an empty map.
     */
    fun getTaskCounts(taskLists: Collection<TaskList>): Observable2<Map<String, Int>> {
        return ObservableFactory.onAssembly(ObservableCreate(ObservableOnSubscribe<Map<String, Int>> {
            val results = HashMap<String, Int>()
            if (!taskLists.isNullOrEmpty()) {
                taskLists.filterNotNull()
                        .filterNot { TextUtils.isEmpty(it.guid) }
                        .forEach {
                            // The lists are queried one after another, each with one blocking
                            // query on the io thread; the arguments 6, null and false are passed
                            // through as given.
                            val tasks = taskStore.getTasksInRange(it.guid!!, 6, null, false).blockingFirst()
                            val count = tasks.size
                            it.taskCount = count
                            results.put(it.guid, count)
                        }

            }
            it.onNext(results)
            it.onComplete()
        }))
                .onErrorReturnItem(HashMap(0))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun countActiveTaskLists(): Observable2<Int> {
        return ObservableFactory.onAssembly(ObservableCreate(object : ObservableOnSubscribe<Int> {
            override fun subscribe(emitter: ObservableEmitter<Int>) {
                var count = 0
                var cursor: Cursor? = null
                try {
                    // Counts task-list rows with active=0 but excludes guid default, which is the
                    // same list getTaskCountsByType uses for its inbox count.
                    val selection = "active=? AND data_type=? AND guid!=?"
                    val selectionArgs = arrayOf(0.toString(), 1.toString(), "default")
                    cursor = account.getProviderClient().query(ProviderContract.TaskListColumns.CONTENT_URI, null, selection, selectionArgs, null)
                    if (cursor != null) {
                        count = cursor.count
                    }

                } catch (e: Exception) {
                    // -1 marks a failed query, distinct from a real zero; onErrorReturnItem below
                    // uses the same value.
                    count = -1
                } finally {
                    if (cursor != null) {
                        cursor.close()
                    }

                }
                ResultEmitter.emit(count, emitter)
            }
        }))
                .onErrorReturnItem(-1)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取所有脏数据 Task List
     */
    fun getDirtyTaskLists(): Observable2<List<TaskList>> {
        return ViewUtils.withEmptyList(ObservableFactory.onAssembly(ObservableCreate(object : ObservableOnSubscribe<List<TaskList>> {
            override fun subscribe(emitter: ObservableEmitter<List<TaskList>>) {
                val database = account.databaseHelper.readableDatabase
                val dirtyList = ArrayList<TaskList>()
                try {
                    database.rawQuery("SELECT * FROM task WHERE dirty=1 AND data_type=1", null)
                            .use {
                                if (it != null && it.count > 0) {
                                    while (it.moveToNext()) {
                                        // A row that fails to parse is skipped without aborting
                                        // the scan.
                                        try {
                                            val item = TaskList.fromCursor(it)
                                            val creationTime = item.syncTime
                                            // The operation comes from syncTime and active. Never
                                            // synced with active=0 gives 0, synced with active=0
                                            // gives 1, and synced with active=1 gives 2. A row
                                            // with syncTime 0 and active 1 matches no branch and
                                            // is left out.
                                            if (creationTime <= 0 && item.active == 0) {
                                                item.operation = 0
                                                dirtyList.add(item)
                                            } else if (creationTime > 0 && item.active == 0) {
                                                item.operation = 1
                                                dirtyList.add(item)
                                            } else if (creationTime > 0 && item.active == 1) {
                                                item.operation = 2
                                                dirtyList.add(item)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                // The list is emitted even when it is empty; if the query itself
                                // throws, onComplete is reached without any emission.
                                emitter.onNext(dirtyList)
                            }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                emitter.onComplete()
            }

        })))
                .subscribeOn(RxSchedulers.io())
    }

    fun pushTasks(localBookGuid: String, remoteBookGuid: String, dirtyTaskGuids: List<String>, onCompleteAction: ActionRunnable) {
        try {
            // Merges the sources from createTasks while subscribing to at most 5 at a time, and
            // onCompleteAction runs once all of them complete. subscribe() is given no handlers.
            Observable2.merge(taskStore.createTasks(dirtyTaskGuids, remoteBookGuid, localBookGuid, -1, false, -1, 0, null, 0), 5)
                    .doOnComplete(onCompleteAction)
                    .subscribe()
        } catch (e: Exception) {

        }
    }

    fun getTaskCountsByType(): Observable2<Map<String, Int>> {
        // Three counts are computed independently, and zip waits for one value from each before
        // TaskCountCombiner builds the map; the type codes 8 and 7 are passed through as given.
        val todayCount = ViewUtils.withEmptyList(taskStore.getTasksByType(8)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .map(TodayCountMapper.INSTANCE)
        val recentCount = ViewUtils.withEmptyList(taskStore.getTasksByType(7)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .map(RecentSevenDayCountMapper.INSTANCE)
        // The inbox count reads the list whose guid is default and sets no schedulers of its own;
        // the outer subscribeOn puts its subscription on io.
        val inboxCount = taskStore.getTasksInRange("default", 6, null, false)
                .map(InboxCountMapper.INSTANCE)
        // If any of the three sources fails, the whole result becomes an empty map.
        return (Observable2.zip(todayCount, recentCount, inboxCount, TaskCountCombiner.INSTANCE) as Observable2<Map<String, Int>>)
                .onErrorReturnItem(HashMap(0))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    //</editor-fold desc="Public Methods">

    //<editor-fold desc="Private Methods">
    private fun deleteRulesByTaskListId(database: SQLiteDatabase, id: String, updateTime: Long) {
        // Soft-deletes each rule referenced by the list's tasks by setting is_active=0 and
        // rfc_is_deleted=1 and marking the row dirty. Only rules whose client_update_time is not
        // later than updateTime are changed. The update uses the caller's database handle.
        try {
            val tasks = filterTasksByTimeAndList(null, id)
            val rule_guids = mutableListOf<String?>()
            // Only the effectiveRuleId of each map value is kept, and null ids are included as
            // they are.
            tasks.values.map {
                rule_guids.add(it.effectiveRuleId)
            }
            // rule_guids_text is used only in the log line below.
            val rule_guids_text = TextUtils.join("\",\"", rule_guids)
            // Each id becomes a bound argument; when there are no ids, one argument is still
            // supplied so the IN clause always has at least one placeholder.
            val ruleArgs = if (rule_guids.isEmpty()) listOf("") else rule_guids.map { it.toString() }
            // For two rule ids this builds " IN (?,?)", and the bound arguments are the two ids
            // followed by updateTime for the client_update_time condition.
            val where_str = " IN (" + ruleArgs.joinToString(",") { "?" } + ")"

            val ruleValues = ContentValues()
            ruleValues.put("is_active", 0)
            ruleValues.put("rfc_is_deleted", 1)
            ruleValues.markDirty()
            val ruleNumber = database.update("task_rule", ruleValues,
                    "rule_guide" + where_str + " AND client_update_time<=?",
                    (ruleArgs + updateTime.toString()).toTypedArray())
            logUi("deleteRuleByTaskListId taskListId=$id selectionRules=$rule_guids_text affectRow=$ruleNumber")
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so deleteTaskList still returns the deleted
            // list row count.
            logUiError("deleteRuleByTaskListId taskListId=$id Exception", e)
        }
    }

    //</editor-fold desc="Private Methods">
}
