package app.task

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.clipper.DispatchingFunction
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.logSyncAction
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import schedulers.RxSchedulers

/**
 * The repeat rules of the "task_rule" table. A rule with is_active 1 is live and expands to its
 * occurrences in memory (OfflineFileStore); is_active 0 is a rule that was ended. Every change
 * marks the row dirty for the task sync. The callers refresh the rule cache after a change.
 */
class TaskRuleDao : BaseTaskRepository<TaskRule>() {

    companion object {
        /**
         * data_type of the task rows (task lists are 1).
         */
        const val TASK = 0

        private const val RULE_TABLE = "task_rule"
    }

    //<editor-fold desc="Reading rules">

    /**
     * The stored rule, or an empty rule when none is stored under the id.
     */
    fun getTaskRuleByRuleId(ruleGuid: String?): Observable<TaskRule> =
            Observable.fromCallable { readRule(ruleGuid) ?: TaskRule() }
                    .doOnError(TaskRuleErrorConsumer.INSTANCE as Consumer<in Throwable>)

    /**
     * Whether the rule is ended (or not stored). With inactivateIfEmpty a live rule with no open
     * occurrence left, stored or in memory, is ended here.
     */
    fun queryRule(ruleGuid: String?, inactivateIfEmpty: Boolean): Boolean {
        val rule = readRule(ruleGuid) ?: return true
        if (!rule.isActive) {
            return true
        }
        if (inactivateIfEmpty && getActiveTasksInRule(rule.ruleGuid, true).isEmpty()) {
            return inactiveRuleByGuid(rule.ruleGuid)
        }
        return false
    }

    fun queryByRuleGuid(ruleGuid: String?, inactivateIfEmpty: Boolean): Observable<Boolean> =
            Observable.create(RuleQuerySubscriber(this, ruleGuid, inactivateIfEmpty) as ObservableOnSubscribe<Boolean>)

    /**
     * The open occurrences of the rule: the stored rows and, with includeMemory, those that the
     * rule's expansion holds in memory (an occurrence stored as a row is taken once).
     */
    fun getActiveTasksInRule(ruleGuid: String?, includeMemory: Boolean): List<Task> {
        if (ruleGuid.isNullOrEmpty()) {
            return emptyList()
        }
        val tasks = ArrayList<Task>()
        account.getDatabase().readableDatabase.query("task", null,
                "data_type=? AND active=0 AND task_state=1 AND (rfc_rule_guid=? OR rule_id=?)",
                arrayOf(TASK.toString(), ruleGuid, ruleGuid), null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                tasks.add(Task.fromCursor(cursor))
            }
        }
        if (includeMemory) {
            val storedDueTimes = tasks.map { it.dueTime }.toSet()
            TaskRuleExt.loadTasksInMemory(ruleGuid).filterTo(tasks) {
                it.taskState == 1 && it.dueTime !in storedDueTimes
            }
        }
        return tasks
    }

    fun fetchActiveTasks(ruleGuid: String?, includeMemory: Boolean): Observable<List<Task>> =
            Observable.fromCallable { getActiveTasksInRule(ruleGuid, includeMemory) }

    fun countTasksInRule(ruleGuid: String?, includeMemory: Boolean): Observable<Int> =
            fetchActiveTasks(ruleGuid, includeMemory).map { it.size }

    /**
     * Rules changed here since the last sync. operation: 0 new, 1 changed, 2 ended; a rule made
     * and ended before any sync is left out.
     */
    fun getDirtyRules(): Observable<List<TaskRule>> = Observable.fromCallable {
        val rules = ArrayList<TaskRule>()
        account.getDatabase().readableDatabase.query(RULE_TABLE, null, "dirty=1", null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val rule = TaskRule.fromCursor(cursor)
                if (rule.syncTime <= 0 && rule.isActive) {
                    rule.operation = 0
                } else if (rule.syncTime > 0 && rule.isActive) {
                    rule.operation = 1
                } else if (rule.syncTime > 0) {
                    rule.operation = 2
                } else {
                    continue
                }
                rules.add(rule)
            }
        }
        rules as List<TaskRule>
    }.subscribeOn(RxSchedulers.io())

    /**
     * The newest sync time among the stored rules, 0 when none has synced.
     */
    fun getMaxSyncTime(): Observable<Long> = Observable.fromCallable {
        account.getDatabase().readableDatabase.rawQuery("SELECT MAX(sync_time) FROM task_rule", null).use {
            if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }

    //</editor-fold>

    //<editor-fold desc="Writing rules">

    /**
     * Stores a new rule for the task under ruleGuid: the repeat of the given rule, starting at the
     * task's due time, with the task's title, list, reminder and notes.
     */
    fun createRule(task: Task, rule: TaskRule, ruleGuid: String?): Observable<Boolean> = Observable.fromCallable {
        val now = System.currentTimeMillis()
        val newRule = rule.copyNewRule()
        newRule.ruleGuid = ruleGuid
        newRule.refTaskGuid = task.guid
        if (newRule.refTaskGroupGuid.isNullOrEmpty()) {
            newRule.refTaskGroupGuid = task.taskListId
        }
        newRule.copyBasicProp(task)
        newRule.rfcStartDate = task.dueTime
        newRule.rfcOriginalStartDate = task.dueTime
        newRule.isActive = true
        newRule.createdTime = now
        newRule.clientUpdateTime = now
        newRule.syncTime = 0
        newRule.dirty = 1
        val rowId = account.getDatabase().writableDatabase.insert(RULE_TABLE, null, newRule.toContentValues())
        task.logDue("createRule $ruleGuid rowId=$rowId")
        rowId > 0
    }.onErrorReturnItem(false)

    /**
     * Leaves the task's occurrence out of the rule (an exdate at its due time in the rule).
     */
    fun updateRuleByTask(task: Task, rule: TaskRule): Observable<Boolean> {
        task.checkIdentifyInRule()
        return Observable.create(AddExdateObservable(this, rule, task, 0))
    }

    /**
     * Ends the rule before the given time (its UNTIL).
     */
    fun updateUntilRule(task: Task, rule: TaskRule?, time: Long): Observable<Boolean> {
        rule ?: return Observable.just(false)
        return Observable.create(UpdateRuleUntilObservable(this, task, rule, time))
    }

    /**
     * Moves the rule's start date; a start of 0 or less takes the first open stored occurrence.
     */
    fun updateStartDate(rule: TaskRule, startDate: Long): Observable<Boolean> =
            Observable.create(UpdateStartDateObservable(this, startDate, rule, 0)).map { it as Boolean }

    /**
     * Gives the rule the task's time of day (start date, reminder, exdates), or the given start.
     */
    fun updateWhenDueTimeChange(task: Task, rule: TaskRule, start: Long?): Observable<Boolean> =
            Observable.create(UpdateDueTimeObservable(this, task, rule, start))

    /**
     * Writes the rule's basic properties (title, list, reminder, notes).
     */
    fun updateBasicProp(rule: TaskRule?): Observable<Boolean> {
        rule ?: return Observable.just(false)
        return Observable.create(BasicPropUpdateSubscriber(this, rule, 0) as ObservableOnSubscribe<Boolean>)
    }

    /**
     * Ends the rule: it expands to no more occurrences.
     */
    fun inactiveRuleByGuid(ruleGuid: String?): Boolean {
        val values = ContentValues()
        values.put("is_active", 0)
        with(TaskRuleExt) { values.markDirty() }
        val count = account.getDatabase().writableDatabase.update(RULE_TABLE, values, "rule_guide=?", arrayOf(ruleGuid ?: ""))
        logSyncAction("inactive rule $ruleGuid affected row $count")
        return count > 0
    }

    fun inactiveRule(ruleGuid: String): Observable<Boolean> =
            Observable.create(RenameNotebookObservable(this, ruleGuid)).map { it as Boolean }

    /**
     * Ends the rule, keeping the exdates it holds in memory.
     */
    fun deleteRuleWithExDate(task: Task, rule: TaskRule): Observable<Boolean> = Observable.fromCallable {
        val values = ContentValues()
        values.put("is_active", 0)
        values.put("rfc_ex_date", rule.rfcExdate)
        with(TaskRuleExt) { values.markDirty() }
        val count = account.getDatabase().writableDatabase.update(RULE_TABLE, values, "rule_guide=?", arrayOf(rule.ruleGuid ?: ""))
        task.logDue("deleteRuleWithExDate ${rule.ruleGuid} affected row $count")
        count > 0
    }

    /**
     * Updates the stored rule, or inserts it when none is stored under its guid. Values the rule
     * leaves unset (-2) keep their stored value.
     */
    fun saveTaskRule(db: SQLiteDatabase, rule: TaskRule): Long {
        val values = rule.toContentValues()
        val guid = values.getAsString("rule_guide")
        val updated = db.update(RULE_TABLE, values, "rule_guide=?", arrayOf(guid)).toLong()
        if (updated > 0) {
            return updated
        }
        return db.insert(RULE_TABLE, null, values)
    }

    /**
     * saveTaskRule for each rule in one transaction; true when every rule was stored.
     */
    fun saveOrUpdateTaskRules(rules: List<TaskRule>): Observable<Boolean> =
            Observable.just(rules).map { DispatchingFunction(this, 6).apply(it) as Boolean }
                    .onErrorReturnItem(false)

    fun saveRule(rule: TaskRule): Observable<Boolean> = saveOrUpdateTaskRules(listOf(rule))

    /**
     * Rules from the sync. With keepNewerLocal a stored rule changed here after the incoming one
     * (a later client_update_time) is kept.
     */
    fun saveRuleList(rules: List<TaskRule>, keepNewerLocal: Boolean): Observable<Boolean> {
        if (!keepNewerLocal) {
            return saveOrUpdateTaskRules(rules).subscribeOn(RxSchedulers.io())
        }
        return Observable.fromCallable {
            var saved = 0
            val db = account.getDatabase().writableDatabase
            db.beginTransaction()
            try {
                rules.forEach { rule ->
                    if (rule.clientUpdateTime <= 0 || db.rawQuery("SELECT rule_guide FROM task_rule WHERE rule_guide=? AND client_update_time>?",
                                    arrayOf(rule.ruleGuid ?: "", rule.clientUpdateTime.toString())).use { it.count == 0 }) {
                        if (saveTaskRule(db, rule) > 0) saved++
                    } else {
                        logSyncAction("keep local rule ${rule.ruleGuid}, it is newer")
                        saved++
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            saved == rules.size
        }.onErrorReturnItem(false).subscribeOn(RxSchedulers.io())
    }

    //</editor-fold>

    private fun readRule(ruleGuid: String?): TaskRule? {
        if (ruleGuid.isNullOrEmpty()) {
            return null
        }
        return account.getDatabase().readableDatabase.query(RULE_TABLE, null, "rule_guide=?", arrayOf(ruleGuid),
                null, null, null).use { if (it.moveToNext()) TaskRule.fromCursor(it) else null }
    }
}
