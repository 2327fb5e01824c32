package app.task

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.OfflineFileStore
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCache
import com.obnevio.task.calendar.helper.clearRuleInfo
import com.obnevio.task.calendar.helper.effectiveReminderTime
import com.obnevio.task.calendar.helper.filterTasksByTimeAndList
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.markDirty
import com.obnevio.task.calendar.helper.markDirtyColumns
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import kotlinx.coroutines.runBlocking
import schedulers.RxSchedulers
import java.util.Calendar

/**
 * The tasks of the "task" table (data_type 0) together with the repeat tasks that the task rules
 * expand to in memory (OfflineFileStore). A stored row with active=0 is live, active=1 is deleted;
 * task_state 1 is open, 0 is finished. Open rows still bound to a rule are left out of the lists,
 * because the rule's expansion stands for them.
 */
class TaskRepository : BaseTaskRepository<Task>() {

    companion object {
        /**
         * Runs when a task change ends, so the local reminders follow the stored tasks.
         */
        @JvmField
        val RESULT_HANDLER: Action = LocalReminderRefresher.INSTANCE

        @JvmField
        val errorHandler: Action = RESULT_HANDLER

        private const val TASK_TABLE = "task"

        /**
         * Deletes (active=1) the tasks of a list that belong to no rule, and emits whether that
         * went through.
         */
        @JvmStatic
        fun updateUnRepeatTasksInList(repository: TaskRepository, taskListGuid: String, emitter: ObservableEmitter<Boolean>) {
            var success = false
            try {
                val values = ContentValues()
                values.put("active", 1)
                values.markDirtyColumns()
                val affectedRows = repository.account.getDatabase().writableDatabase.update(TASK_TABLE, values,
                        "task_list_id=? AND data_type=0 AND active=0 AND (rfc_rule_guid IS NULL OR rfc_rule_guid='')" +
                                " AND (rule_id IS NULL OR rule_id='')", arrayOf(taskListGuid))
                logSyncAction("delete unrepeat tasks in list $taskListGuid affectedRows=$affectedRows")
                success = true
            } catch (e: Exception) {
                logDataError("updateUnRepeatTasksInList $taskListGuid error", e)
            }
            emitter.onNext(success)
            emitter.onComplete()
        }
    }

    private val taskNoteStore = TaskNoteRepository()

    //<editor-fold desc="Single task">

    fun existsTask(guid: String?): Boolean {
        if (guid.isNullOrEmpty()) {
            return false
        }
        return account.getDatabase().readableDatabase.rawQuery("SELECT guid FROM task WHERE guid=? AND data_type=0",
                arrayOf(guid)).use { it.count > 0 }
    }

    fun isTaskExist(task: Task): Boolean = existsTask(task.guid)

    /**
     * Inserts the task and its note links.
     */
    fun addTask(task: Task): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val db = account.getDatabase().writableDatabase
        var rowId = -1L
        db.beginTransaction()
        try {
            val values = task.toContentValues()
            // toContentValues makes a guid for a task without one; the task keeps it.
            task.guid = values.getAsString("guid")
            rowId = db.insert(TASK_TABLE, null, values)
            if (rowId > 0 && !task.taskNotes.isNullOrEmpty()) {
                taskNoteStore.insertNotes(db, task.guid, task.taskNotes)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        task.logDue("add task rowId=$rowId")
        emitter.onNext(rowId > 0)
        emitter.onComplete()
    }.doFinally(RESULT_HANDLER)

    /**
     * Updates the stored row, and its note links unless the task says to leave them.
     */
    fun updateTask(task: Task): Observable<Boolean> {
        val update = Observable.create(TaskUpdateObservable(this, task, 0))
        if (task.ignoreTaskNote) {
            return update.doFinally(RESULT_HANDLER)
        }
        return update.flatMap { updated ->
            taskNoteStore.replaceTaskNotes(task.guid, task.taskNotes ?: emptyList()).map { updated }
        }.doFinally(RESULT_HANDLER)
    }

    /**
     * Updates the task when its guid is stored, else adds it as a new unsynced task.
     */
    fun saveTask(task: Task): Observable<Boolean> =
            Observable.create(TaskSaveSubscriber(this, task, 0) as ObservableOnSubscribe<Boolean>)

    fun updateOrInsertWrapper(task: Task): Observable<Boolean> = saveTask(task)

    /**
     * Like saveTask, with a new task stamped as changed now.
     */
    fun createTask(task: Task): Observable<Boolean> =
            Observable.create(TaskCreateSubscriber(this, task) as ObservableOnSubscribe<Boolean>)

    /**
     * One createTask for each title, all sharing the list, due time, reminder, notes and priority.
     */
    fun createTasks(titles: List<String>, taskListGuid: String, taskListTitle: String, dueTime: Long,
                    includeTimeInDueTime: Boolean, reminderTime: Long, reminderType: Int,
                    taskNotes: List<TaskNote>?, priority: Int): List<Observable<Boolean>> =
            titles.map { title ->
                val task = Task.newTask()
                        .title(title)
                        .taskListId(taskListGuid)
                        .taskListName(taskListTitle)
                        .dueTime(dueTime)
                        .isIncludeTimeInDueTime(includeTimeInDueTime)
                        .reminderTime(reminderTime)
                        .taskReminderType(reminderType)
                        .taskNotes(taskNotes?.map { it.clone() } ?: ArrayList())
                        .setPriorityLevel(priority)
                        .taskState(1)
                        .build()
                createTask(task).subscribeOn(RxSchedulers.io()).onErrorReturnItem(false)
            }

    fun createAiTasks(titles: List<String>, taskListGuid: String, taskListTitle: String, dueTime: Long,
                      includeTimeInDueTime: Boolean, reminderTime: Long, reminderType: Int,
                      taskNotes: List<TaskNote>?, priority: Int): List<Observable<Boolean>> =
            createTasks(titles, taskListGuid, taskListTitle, dueTime, includeTimeInDueTime, reminderTime,
                    reminderType, taskNotes, priority)

    /**
     * Emits the stored task with its notes, or an empty task when the guid is not stored.
     */
    fun getTaskByGuid(guid: String?): Observable<Task> = Observable.create<Task> { emitter ->
        val task = if (guid.isNullOrEmpty()) null else queryTasks("guid=? AND data_type=0", arrayOf(guid), null).firstOrNull()
        if (task != null) {
            task.taskNotes = loadTaskNotes(task.guid)
        }
        emitter.onNext(task ?: Task.newTask().build())
        emitter.onComplete()
    }

    fun getTaskByGuidAsync(guid: String?): Observable<Task> = getTaskByGuid(guid).subscribeOn(RxSchedulers.io())

    /**
     * The stored task, else the occurrence of the rule due at dueTimeInRule.
     */
    fun getTaskWithDueTime(guid: String?, ruleGuid: String?, dueTimeInRule: Long): Observable<Task> =
            getTaskByGuid(guid).flatMap(TaskLookup(ruleGuid, dueTimeInRule) as Function<Task, Observable<Task>>)

    /**
     * The stored occurrence that the task stands for in its rule (rule id and due time in rule).
     */
    fun findTaskByIdentifyInRule(task: Task, db: SQLiteDatabase): Task? {
        task.checkIdentifyInRule()
        if (task.identifyInRuleId.isNullOrEmpty()) {
            return null
        }
        return db.query(TASK_TABLE, null, "identify_in_rule_id=? AND identify_in_rule_due_time=? AND data_type=0",
                arrayOf(task.identifyInRuleId, task.identifyInRuleDueTime.toString()), null, null, null).use {
            if (it.moveToNext()) Task.fromCursor(it) else null
        }
    }

    //</editor-fold>

    //<editor-fold desc="Lists of tasks">

    /**
     * Tasks of a list (all lists when listGuid is empty) for one filter type, sorted by due time.
     * Types: 0 all, 1 today, 2 next 3 days, 3 next 7 days, 4 this month, 5 without due time,
     * 6 open, 7 next 7 days and 8 today with overdue open tasks and the tasks finished in the
     * range, 9 overdue open tasks. Repeat tasks come from the rules' expansion in memory, unless
     * onlyStored is set.
     */
    fun getTasksInRange(listGuid: String?, type: Int, priority: Int?, onlyStored: Boolean): Observable<List<Task>> =
            Observable.create<List<Task>> { emitter ->
                val now = System.currentTimeMillis()
                val today = startOfDay(now)
                val filterByList = !listGuid.isNullOrEmpty()
                val range: LongArray? = when (type) {
                    1, 8 -> longArrayOf(today, today + DAY - 1)
                    2 -> longArrayOf(today, today + 3 * DAY - 1)
                    3, 7 -> longArrayOf(today, today + 7 * DAY - 1)
                    4 -> Calendar.getInstance().let {
                        it.timeInMillis = today
                        it.set(Calendar.DAY_OF_MONTH, 1)
                        val start = it.timeInMillis
                        it.add(Calendar.MONTH, 1)
                        longArrayOf(start, it.timeInMillis - 1)
                    }
                    9 -> longArrayOf(Long.MAX_VALUE, now)
                    else -> null
                }
                // The fixed lists (7, 8, 9) keep overdue open tasks and, but for 9, the tasks
                // finished in the range.
                val fixedList = type == 7 || type == 8 || type == 9
                val predicate = TaskFilterPredicate(filterByList, listGuid, range != null, range?.get(1) ?: 0L,
                        !fixedList, range?.get(0) ?: 0L, type == 7 || type == 8, priority != null, priority)
                val stored = queryTasks("active=0 AND data_type=0", null, null).filter {
                    predicate.invoke(it) as Boolean && matchesType(it, type)
                }
                val repeat = if (onlyStored || type == 5) {
                    emptyList()
                } else if (range == null || type == 9) {
                    // No end to the range: each rule stands with its next open occurrence.
                    filterTasksByTimeAndList(if (type == 9) now else null, listGuid).values.filter {
                        (type != 9 || it.dueTime < now) && matchesRepeat(it, listGuid, priority)
                    }
                } else {
                    runBlocking { OfflineFileStore.loadRepeatTasks(range[0], range[1]) }
                            .filter { matchesRepeat(it, listGuid, priority) }
                }
                val tasks = ArrayList<Task>(stored.size + repeat.size)
                tasks.addAll(stored)
                tasks.addAll(repeat)
                emitter.onNext(tasks.sortedWith(compareBy(DueTimeGetter.INSTANCE as (Task) -> Long)))
                emitter.onComplete()
            }.onErrorReturnItem(ArrayList())

    fun getTasksByType(type: Int): Observable<List<Task>> = getTasksInRange(null, type, null, false)

    /**
     * The finished tasks, last finished first.
     */
    fun getCompleteTasks(): Observable<List<Task>> = Observable.create<List<Task>> { emitter ->
        emitter.onNext(queryTasks("active=0 AND data_type=0 AND task_state=0", null, "finished_time DESC"))
        emitter.onComplete()
    }.onErrorReturnItem(ArrayList())

    /**
     * The open tasks whose reminder falls in [start, end], soonest first.
     */
    fun queryTasksInReminderRange(start: Long, end: Long): Observable<List<Task>> = Observable.create<List<Task>> { emitter ->
        val stored = queryTasks("active=0 AND data_type=0 AND task_state=1 AND reminder_time>=? AND reminder_time<=?",
                arrayOf(start.toString(), end.toString()), null).filterNot { it.hasEffectiveRuleId }
        // An occurrence is due at most a day after its reminder.
        val repeat = runBlocking { OfflineFileStore.loadRepeatTasks(start, end + DAY) }.filter {
            it.taskState == 1 && it.reminderTime in start..end
        }
        emitter.onNext((stored + repeat).sortedWith(compareBy(ReminderTimeGetter.INSTANCE as (Task) -> Long)))
        emitter.onComplete()
    }

    /**
     * Tasks changed here since the last sync, with their notes. operation: 0 new, 1 changed,
     * 2 deleted; a task made and deleted before any sync is left out.
     */
    fun getDirtyTasks(): Observable<List<Task>> = Observable.create<List<Task>> { emitter ->
        val dirtyTasks = ArrayList<Task>()
        queryTasks("dirty=1 AND data_type=0", null, null).forEach { task ->
            if (task.syncTime <= 0 && task.active == 0) {
                task.operation = 0
            } else if (task.syncTime > 0 && task.active == 0) {
                task.operation = 1
            } else if (task.syncTime > 0 && task.active == 1) {
                task.operation = 2
            } else {
                return@forEach
            }
            task.taskNotes = loadTaskNotes(task.guid)
            dirtyTasks.add(task)
        }
        emitter.onNext(dirtyTasks)
        emitter.onComplete()
    }.subscribeOn(RxSchedulers.io())

    /**
     * The newest sync time among the stored tasks and task lists, 0 when none has synced.
     */
    fun getLastSyncTime(): Observable<Long> = Observable.create<Long> { emitter ->
        val time = account.getDatabase().readableDatabase.rawQuery("SELECT MAX(sync_time) FROM task", null).use {
            if (it.moveToFirst()) it.getLong(0) else 0L
        }
        emitter.onNext(time)
        emitter.onComplete()
    }

    /**
     * The live tasks of a list that belong to a rule, by rule id.
     */
    fun groupRuleTasksInList(taskListGuid: String): Map<String, List<Task>> =
            queryTasks("active=0 AND data_type=0 AND task_list_id=?", arrayOf(taskListGuid), null)
                    .filter { it.hasEffectiveRuleId }
                    .groupBy { it.effectiveRuleId }

    //</editor-fold>

    //<editor-fold desc="Counts">

    fun countTasksInList(listGuid: String): Observable<Int> =
            getTasksInRange(listGuid, 6, null, false).flatMap(ListSizeMapper.INSTANCE as Function<List<Task>, Observable<Int>>)

    fun getTaskCount(): Observable<Int> =
            getTasksInRange(null, 6, null, false).flatMap(ListSizeMapper.INSTANCE as Function<List<Task>, Observable<Int>>)

    /**
     * Open tasks whose reminder has gone off.
     */
    fun countReminderTasks(): Observable<Int> = getTasksInRange(null, 6, null, false).map { tasks ->
        val now = System.currentTimeMillis()
        tasks.count { it.isReminderTimeSet && it.effectiveReminderTime <= now }
    }

    /**
     * Open occurrences of the task's rule due before time, stored and in memory.
     */
    fun countTasksBefore(task: Task, time: Long, inAll: Boolean): Observable<Int> = Observable.zip(
            Observable.create(BeforeOpenTaskCount(this, time, task, inAll)).onErrorReturnItem(0),
            Observable.create(BeforeOpenTaskCountSubscriber(task, time, inAll) as ObservableOnSubscribe<Int>).onErrorReturnItem(0),
            BiFunction<Int, Int, Int> { stored, inMemory -> stored + inMemory })
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())

    fun countOpenTasksBefore(task: Task, inAll: Boolean): Observable<Int> = countTasksBefore(task, task.dueTime, inAll)

    fun countOtherTasksInRule(task: Task, inAll: Boolean): Observable<Int> = countOpenTasksBefore(task, inAll)

    fun getDeleteChoice(task: Task, inAll: Boolean): Observable<Int> = countOpenTasksBefore(task, inAll)

    /**
     * Open occurrences of the task's rule, stored and in memory.
     */
    fun countOpenTaskInRule(task: Task): Observable<Int> = Observable.zip(
            Observable.create(OpenTaskCountSubscriber(this, task) as ObservableOnSubscribe<Int>),
            Observable.fromCallable { TaskRuleExt.loadTasksInMemory(task.effectiveRuleId).count { it.taskState == 1 } },
            BiFunction<Int, Int, Int> { stored, inMemory -> stored + inMemory })

    /**
     * Whether tasks can be moved into the list: it is the default list or a live stored list.
     */
    fun hasActiveTasksInList(listGuid: String): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val available = listGuid == "default" || account.getDatabase().readableDatabase.rawQuery(
                "SELECT guid FROM task WHERE guid=? AND data_type=1 AND active=0", arrayOf(listGuid)).use { it.count > 0 }
        emitter.onNext(available)
        emitter.onComplete()
    }.onErrorReturnItem(false).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())

    //</editor-fold>

    //<editor-fold desc="Changes to many tasks">

    /**
     * Writes tasks (and rules) in one transaction. With fromSync a stored row newer than the
     * incoming one is kept.
     */
    fun saveTasks(tasks: List<Task>, rules: List<TaskRule>?, fromSync: Boolean): Observable<Boolean> =
            Observable.create<Boolean> { emitter ->
                var saved = 0
                val db = account.getDatabase().writableDatabase
                db.beginTransaction()
                try {
                    tasks.forEach { if (upsertTask(db, it, fromSync) >= 0) saved++ }
                    rules?.forEach { upsertRule(db, it, fromSync) }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    logDataError("saveTasks error", e)
                    saved = -1
                } finally {
                    db.endTransaction()
                }
                if (saved >= 0 && !rules.isNullOrEmpty()) {
                    batchUpdateTaskRuleCache(rules.mapNotNull { it.ruleGuid }.toTypedArray(), true)
                }
                logSyncAction("saveTasks count=${tasks.size} saved=$saved fromSync=$fromSync")
                emitter.onNext(saved == tasks.size)
                emitter.onComplete()
            }.onErrorReturnItem(false).doFinally(RESULT_HANDLER)

    fun insertOrUpdateTasks(tasks: List<Task>, rules: List<TaskRule>?, fromSync: Boolean): Observable<Boolean> =
            saveTasks(tasks, rules, fromSync)

    /**
     * Tasks as the server sent them.
     */
    fun addTasks(tasks: List<Task>): Observable<Boolean> = saveTasks(tasks, null, true)

    /**
     * Deletes each task: a stored one through deleteIfLoadLocalTask, an occurrence that is only in
     * memory by excluding its due time from the rule.
     */
    fun deleteTasks(tasks: List<Task>): Boolean {
        var success = true
        val ruleIds = HashSet<String>()
        tasks.forEach { task ->
            val deleted = if (task.isVirtual && task.hasEffectiveRuleId) {
                ruleIds.add(task.effectiveRuleId)
                excludeFromRule(task)
            } else {
                deleteIfLoadLocalTask(task).blockingFirst(false)
            }
            success = success && deleted
        }
        if (ruleIds.isNotEmpty()) {
            batchUpdateTaskRuleCache(ruleIds.toTypedArray(), true)
        }
        return success
    }

    /**
     * Gives the tasks a new due time. An occurrence that is only in memory leaves its rule and is
     * stored on its own.
     */
    fun updateDueTime(tasks: List<Task>, dueTime: Long, includeTimeInDueTime: Boolean): Boolean =
            updateEach(tasks) { task ->
                task.dueTime = dueTime
                task.isIncludeTimeInDueTime = includeTimeInDueTime
            }

    /**
     * Moves the tasks to a list, the same way as updateDueTime.
     */
    fun updateTaskList(tasks: List<Task>, taskListGuid: String, taskListTitle: String): Boolean =
            updateEach(tasks) { task ->
                task.taskListId = taskListGuid
                task.taskListTitle = taskListTitle
            }

    /**
     * Removes the rows of a removed list's tasks, with their note links.
     */
    fun deleteTasksByListId(db: SQLiteDatabase, taskListGuid: String?): Int {
        val args = arrayOf(taskListGuid ?: "")
        db.delete("task_note", "task_guid IN (SELECT guid FROM task WHERE task_list_id=? AND data_type=0)", args)
        val count = db.delete(TASK_TABLE, "task_list_id=? AND data_type=0", args)
        logSyncAction("delete tasks in list $taskListGuid count=$count")
        return count
    }

    //</editor-fold>

    //<editor-fold desc="Tasks of a rule">

    fun deleteIfLoadLocalTask(task: Task): Observable<Boolean> =
            Observable.create(LocalTaskExistsSubscriber(this, task) as ObservableOnSubscribe<Boolean>)
                    .flatMap(DeleteTaskFunction(this, task) as Function<Boolean, Observable<Boolean>>)
                    .doFinally(RESULT_HANDLER)

    /**
     * Deletes the open occurrences of the task's rule due before it.
     */
    fun deleteTask(task: Task): Observable<Boolean> =
            Observable.create(BeforeOpenTaskDeleteSubscriber(this, task) as ObservableOnSubscribe<Boolean>)
                    .doFinally(RESULT_HANDLER)

    /**
     * Deletes stored occurrences of the rule by apply type: 1 all, 2 this task, 3 this and later.
     */
    fun updateTaskPriority(task: Task, applyType: Int): Observable<Boolean> =
            Observable.create(TaskDeleteSubscriber(this, applyType, task, 0) as ObservableOnSubscribe<Boolean>)
                    .doFinally(RESULT_HANDLER)

    fun inactiveAllInRule(ruleGuid: String?): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val values = ContentValues()
        values.put("active", 1)
        values.markDirtyColumns()
        val affectedRows = account.getDatabase().writableDatabase.update(TASK_TABLE, values,
                "(rfc_rule_guid=? OR rule_id=?) AND active=0", arrayOf(ruleGuid ?: "", ruleGuid ?: ""))
        logSyncAction("inactive all tasks in rule $ruleGuid affectedRows=$affectedRows")
        emitter.onNext(true)
        emitter.onComplete()
    }.onErrorReturnItem(false).doFinally(RESULT_HANDLER)

    fun inactiveAllTasksOfRule(ruleGuid: String?): Observable<Boolean> = inactiveAllInRule(ruleGuid)

    /**
     * Deletes the task and the occurrences of its rule due after it, or at its due time too when
     * includeSameDueTime is set.
     */
    fun inactiveAfterInRule(task: Task, includeSameDueTime: Boolean): Observable<Boolean> =
            Observable.create(DeactivateTaskUpdate(this, task, if (includeSameDueTime) task.dueTime else task.dueTime + 1))
                    .onErrorReturnItem(false)
                    .doFinally(RESULT_HANDLER)

    /**
     * Deletes the task and the occurrences of its rule from originalDueTime on; a new rule stands
     * for them.
     */
    fun updateCurrentAndAfterDueTime(task: Task, originalDueTime: Long): Observable<Boolean> =
            Observable.create(DeactivateTaskUpdate(this, task, originalDueTime))
                    .onErrorReturnItem(false)
                    .doFinally(RESULT_HANDLER)

    /**
     * Gives every stored occurrence of the rule the task's time of day.
     */
    fun updateAllDueTime(task: Task, includeCurrent: Boolean): Observable<Boolean> =
            Observable.create(DueTimeUpdater(this, task, includeCurrent)).doFinally(RESULT_HANDLER)

    /**
     * The task got a rule: its stored row gives way to the rule's occurrences.
     */
    fun updateTaskRuleId(guid: String?): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val values = ContentValues()
        values.put("active", 1)
        values.markDirtyColumns()
        val affectedRows = account.getDatabase().writableDatabase.update(TASK_TABLE, values, "guid=?", arrayOf(guid ?: ""))
        logSyncAction("updateTaskRuleId $guid affectedRows=$affectedRows")
        emitter.onNext(true)
        emitter.onComplete()
    }.onErrorReturnItem(false).doFinally(RESULT_HANDLER)

    /**
     * Copies the changed basic properties to the open stored occurrences of the rule, and saves
     * the task itself when it is stored.
     */
    fun updateWhenBasicChange(task: Task, originalTask: Task): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val values = ContentValues()
        values.put("title", task.title ?: "")
        values.put("description", task.description)
        values.put("task_list_id", task.taskListId)
        values.put("task_list_title", task.taskListTitle)
        values.put("priority_level", task.priorityLevel)
        values.put("reminder_type", task.reminderType)
        values.markDirtyColumns()
        val ruleId = originalTask.effectiveRuleId ?: ""
        val affectedRows = account.getDatabase().writableDatabase.update(TASK_TABLE, values,
                "(rfc_rule_guid=? OR rule_id=?) AND active=0 AND task_state=1 AND guid!=?",
                arrayOf(ruleId, ruleId, task.guid ?: ""))
        task.logDue("updateWhenBasicChange affectedRows=$affectedRows")
        val saved = if (existsTask(task.guid)) updateTask(task).blockingFirst(false) else true
        emitter.onNext(saved)
        emitter.onComplete()
    }.onErrorReturnItem(false)

    //</editor-fold>

    //<editor-fold desc="Private Methods">

    private fun queryTasks(selection: String, args: Array<String>?, orderBy: String?): List<Task> {
        val tasks = ArrayList<Task>()
        account.getDatabase().readableDatabase.query(TASK_TABLE, null, selection, args, null, null, orderBy).use { cursor: Cursor ->
            while (cursor.moveToNext()) {
                tasks.add(Task.fromCursor(cursor))
            }
        }
        return tasks
    }

    private fun loadTaskNotes(guid: String?): List<TaskNote> =
            Observable.create(QueryTaskNotes(taskNoteStore, guid)).blockingFirst(ArrayList())

    private fun startOfDay(time: Long): Long = Calendar.getInstance().let {
        it.timeInMillis = time
        it.set(Calendar.HOUR_OF_DAY, 0)
        it.set(Calendar.MINUTE, 0)
        it.set(Calendar.SECOND, 0)
        it.set(Calendar.MILLISECOND, 0)
        it.timeInMillis
    }

    /**
     * What TaskFilterPredicate cannot tell: 5 wants no due time, 6 and 9 only open tasks.
     */
    private fun matchesType(task: Task, type: Int): Boolean = when (type) {
        5 -> task.dueTime <= 0
        6, 9 -> !task.isFinished
        else -> true
    }

    private fun matchesRepeat(task: Task, listGuid: String?, priority: Int?): Boolean =
            (listGuid.isNullOrEmpty() || listGuid == task.taskListId) && (priority == null || priority == task.priorityLevel)

    /**
     * Insert, or update the stored row; with fromSync only while the stored row is not newer.
     */
    private fun upsertTask(db: SQLiteDatabase, task: Task, fromSync: Boolean): Long {
        val values = task.toContentValues()
        val guid = values.getAsString("guid")
        val updated = if (fromSync) {
            db.update(TASK_TABLE, values, "guid=? AND updated_time<=?", arrayOf(guid, task.clientUpdatedTime.toString()))
        } else {
            db.update(TASK_TABLE, values, "guid=?", arrayOf(guid))
        }.toLong()
        val result = if (updated > 0) {
            updated
        } else if (db.rawQuery("SELECT guid FROM task WHERE guid=?", arrayOf(guid)).use { it.count > 0 }) {
            // The stored row is newer.
            return 0
        } else {
            db.insert(TASK_TABLE, null, values)
        }
        if (result > 0 && !task.ignoreTaskNote && task.taskNotes != null) {
            taskNoteStore.deleteByTaskGuid(db, guid)
            taskNoteStore.insertNotes(db, guid, task.taskNotes)
        }
        return result
    }

    private fun upsertRule(db: SQLiteDatabase, rule: TaskRule, fromSync: Boolean): Long {
        val values = rule.toContentValues()
        val guid = values.getAsString("rule_guide")
        val updated = if (fromSync) {
            db.update("task_rule", values, "rule_guide=? AND client_update_time<=?", arrayOf(guid, rule.clientUpdateTime.toString()))
        } else {
            db.update("task_rule", values, "rule_guide=?", arrayOf(guid))
        }.toLong()
        if (updated > 0) {
            return updated
        }
        if (db.rawQuery("SELECT rule_guide FROM task_rule WHERE rule_guide=?", arrayOf(guid)).use { it.count > 0 }) {
            return 0
        }
        return db.insert("task_rule", null, values)
    }

    private fun queryRule(ruleGuid: String?): TaskRule? =
            account.getDatabase().readableDatabase.query("task_rule", null, "rule_guide=?", arrayOf(ruleGuid ?: ""),
                    null, null, null).use { if (it.moveToNext()) TaskRule.fromCursor(it) else null }

    /**
     * Excludes the due time of an occurrence that is only in memory from its rule.
     */
    private fun excludeFromRule(task: Task): Boolean {
        val rule = queryRule(task.effectiveRuleId) ?: return false
        task.checkIdentifyInRule()
        return Observable.create(AddExdateObservable(this, rule, task, 0)).blockingFirst(false)
    }

    /**
     * Applies change to each task and stores it. An occurrence that is only in memory is excluded
     * from its rule first and then stored as a task of its own.
     */
    private fun updateEach(tasks: List<Task>, change: (Task) -> Unit): Boolean {
        var success = true
        val ruleIds = HashSet<String>()
        tasks.forEach { task ->
            if (task.isVirtual && task.hasEffectiveRuleId) {
                ruleIds.add(task.effectiveRuleId)
                if (!excludeFromRule(task)) {
                    success = false
                    return@forEach
                }
                task.clearRuleInfo()
            }
            change(task)
            task.markDirty()
            success = saveTask(task).blockingFirst(false) && success
        }
        if (ruleIds.isNotEmpty()) {
            batchUpdateTaskRuleCache(ruleIds.toTypedArray(), true)
        }
        return success
    }

    //</editor-fold>
}

private const val DAY = 24 * 60 * 60 * 1000L
