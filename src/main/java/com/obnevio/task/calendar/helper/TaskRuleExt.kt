/*
 * Answers questions about tasks that belong to a repeat rule: which tasks still have a live rule,
 * which due time a rule yields after or before a given time, and which rule tasks the offline
 * store holds. The next due time comes first from the stored rule tasks and otherwise from
 * expanding the rule with RecurrenceRuleHelper. The previous due time always comes from expanding
 * the rule with its exclusion dates cleared. Public helpers wrap suspend calls in runBlocking and
 * so block the caller, and the lookup and filter helpers catch every Throwable and return null, an
 * empty list or the input.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentValues
import androidx.annotation.WorkerThread
import app.task.TaskRuleDao
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.util.AccountUtils
import java.util.Calendar
import kotlinx.coroutines.runBlocking

object TaskRuleExt {

    /**
     * Uses the rule's own rfcStartDate as the series start and passes the window through
     * unchanged; unlike the other helpers, exceptions reach the caller.
     */
    fun expandRuleBlocked(rule: TaskRule, start: Long, end: Long): Array<Long> = runBlocking {
        RecurrenceRuleHelper.expandWithDtStart(rule, rule.rfcStartDate, start, end)
    }

    @WorkerThread
    fun filterDeletedRuleTasks(tasks: List<Task>): List<Task> {
        if (tasks.isEmpty()) return emptyList()
        return try {
            // Tasks with a null or empty rule id form their own group and are always kept.
            val groupBy = tasks.groupBy { it.effectiveRuleId }
            val filter = groupBy.filter { (effectiveRuleId, _) ->
                if (effectiveRuleId.isNullOrEmpty()) return@filter true
                //有重复规则存在且未被删除
                val cursor = AccountUtils.accountManager().account.getDatabaseHelper().readableDatabase.rawQuery(
                    "SELECT rfc_is_deleted FROM task_rule WHERE rule_guide=?",
                    arrayOf(effectiveRuleId)
                )
                // Only the first matching row is read. If there is no row, no cursor, or
                // rfc_is_deleted is 1, the whole group is dropped.
                cursor?.use {
                    it.moveToNext() && it.getInt(0) != 1
                } ?: false
            }
            val result = ArrayList<Task>()
            filter.values.forEach { result.addAll(it) }
            result
        } catch (th: Throwable) {
            // On any failure the unfiltered input is returned, so deleted-rule tasks may remain.
            tasks
        }
    }

    /**
     * 查找规则内Task的下一个到期日.
     *
     *  1. 从内存缓存中查找
     *  1. 基于规则生成器衍生匹配日期
     *
     * @param task         当前Task.
     * @param rule         当前任务对应的规则.
     * @param comparedTime 需要与比较到期日，默认为task自身到期日.
     * @param enableCache  启用缓存获取到期日.
     * @param includeSelf  是否允许结果与传入比较日期相同.
     * @param limitStartTime
     *  1. 范围参数是否从开始日期开始，默认为是.
     * @return 规则内Task下一个到期日.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun findNextDueTimeInRule(
        task: Task,
        rule: TaskRule?,
        comparedTime: Long = task.dueTime,
        enableCache: Boolean = true,
        includeSelf: Boolean = false,
        limitStartTime: Boolean = true
    ): Long? = runBlocking {
        try {
            if (enableCache && comparedTime == task.dueTime) {
                // The cache path compares against task.dueTime, so it is used only when
                // comparedTime equals that due time.
                val nextByCache = findNextByCache(task, rule, includeSelf)
                // A null here means a cache miss or no later stored task, and the rule is then
                // expanded instead.
                if (nextByCache != null) {
                    return@runBlocking nextByCache
                }
            }
            findNextByExpand(
                task,
                rule,
                comparedTime = comparedTime,
                includeSelf = includeSelf,
                limitStartTime = limitStartTime
            )
        } catch (th: Throwable) {
            null
        }
    }

    /**
     * 查找规则内Task的上一个到期日.
     *
     * @param task         当前Task.
     * @param rule         当前任务对应的规则.
     * @param comparedTime 需要与比较到期日.
     * @return 规则内Task的上一个到期日.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun findPreviousDueTimeInRule(task: Task, rule: TaskRule, comparedTime: Long): Long? = runBlocking {
        try {
            // With rfcExdate nulled on the rule returned by copyNewRule, excluded occurrences can
            // still be returned as a previous date.
            val copyRule = rule.copyNewRule().apply {
                rfcExdate = null//忽略排除日期
            }
            findPreviousByExpand(task, copyRule, comparedTime)
        } catch (th: Throwable) {
            null
        }
    }

    private suspend fun findNextByCache(task: Task, rule: TaskRule?, includeSelf: Boolean): Long? {
        val guid = rule?.ruleGuid ?: task.effectiveRuleId
        // Takes the first stored task in list order whose dueTime passes the test, so the result
        // is the earliest only if the store keeps tasks sorted.
        val next = cachedRuleTasks(guid)?.firstOrNull {
            if (includeSelf) {
                it.dueTime >= task.dueTime
            } else {
                it.dueTime > task.dueTime
            }
        }?.dueTime
        logSyncAction(" ${task.title} ${task.dueTime.formatTime()} nextByCache = ${next?.formatTime()} by cache")
        return next
    }

    private suspend fun findNextByExpand(
        task: Task,
        rule: TaskRule?,
        comparedTime: Long = task.dueTime,
        includeSelf: Boolean = false,
        limitStartTime: Boolean = true
    ): Long? {
        // Null when expansion failed or no expanded time passes comparedTime.
        val next = expandedRuleTimes(task, rule, limitStartTime)?.firstOrNull {
            if (includeSelf) {
                it >= comparedTime
            } else {
                it > comparedTime
            }
        }
        logSyncAction(" ${task.title} ${task.dueTime.formatTime()} nextByExpand = ${next?.formatTime()} by expand")
        return next
    }

    private suspend fun findPreviousByExpand(
        task: Task,
        rule: TaskRule,
        comparedTime: Long,
    ): Long? {
        // The rule start date is passed both as the series start and as the start argument.
        val next = RecurrenceRuleHelper.expandWithDtStart(
            rule,
            rule.rfcStartDate,
            rule.rfcStartDate
        ).findLast {
            val exceedComparedTime = it < comparedTime
            val exceedComparedTimeToDay = run {
                val today = Calendar.getInstance().apply {
                    timeInMillis = it
                }
                val comparedDay = Calendar.getInstance().apply {
                    timeInMillis = comparedTime
                }
                today[Calendar.YEAR] == comparedDay[Calendar.YEAR] && today[Calendar.MONTH] == comparedDay[Calendar.MONTH]
                        && today[Calendar.DAY_OF_MONTH] == comparedDay[Calendar.DAY_OF_MONTH]
            }
            exceedComparedTime && !exceedComparedTimeToDay
        }
        logSyncAction(" ${task.title} ${task.dueTime.formatTime()} previousByExpand = ${next?.formatTime()} by expand")
        return next
    }

    private suspend fun expandedRuleTimes(
        task: Task,
        rule: TaskRule?,
        limitStartTime: Boolean = true
    ): Array<Long>? = try {
        // With no rule given, the rule is loaded by the task's rule id and the call blocks on its
        // first emission. A missing rule or a failed cast falls to the catch and gives null.
        val expand = rule ?: TaskRuleDao().getTaskRuleByRuleId(task.effectiveRuleId).blockingFirst() as TaskRule
        RecurrenceRuleHelper.expandWithDtStart(
            expand,
            if (limitStartTime) task.dueTime.coerceAtLeast(expand.rfcStartDate) else task.dueTime,
            if (limitStartTime) task.dueTime.coerceAtLeast(expand.rfcStartDate) else task.dueTime
        )
    } catch (th: Throwable) {
        null
    }

    /**
     * A task of a repeat rule has its day fixed by the rule: a newly picked reminder or time only moves the time of
     * day, and the due date stays. True for a task in a rule that has a due time.
     */
    @JvmStatic
    fun shouldKeepDueDate(task: Task?): Boolean =
        task != null && task.dueTime > 0 && !task.effectiveRuleId.isNullOrEmpty()

    @JvmStatic
    fun ContentValues.markDirty() {
        // The row is flagged as locally changed, and client_update_time records the wall-clock
        // time of the change in milliseconds.
        put("dirty", 1)
        put("client_update_time", System.currentTimeMillis())
    }

    /**
     * 从缓存中查指定规则的任务
     */
    private suspend fun cachedRuleTasks(id: String): List<Task>? = try {
        // A failure reads the same as a missing entry, so findNextByCache falls back to expansion.
        OfflineFileStore.loadRepeatTasksByRule(id)
    } catch (th: Throwable) {
        null
    }

    /**
     * 从缓存中查指定规则的任务
     */
    @Throws(InterruptedException::class)
    fun loadTasksInMemory(id: String?): List<Task> = runBlocking {
        try {
            // A null or empty id returns an empty list without touching the store.
            if (id.isNullOrEmpty()) return@runBlocking emptyList()
            OfflineFileStore.loadRepeatTasksByRule(id) ?: emptyList()
        } catch (th: Throwable) {
            emptyList()
        }
    }

    /**
     * 从缓存中查指定规则指定到期时间的任务
     */
    fun loadTaskInRuleFromMemory(id: String?, ruleDate: Long): Task? = runBlocking {
        try {
            if (id.isNullOrEmpty()) return@runBlocking null
            // The caller gets clone() of the stored task, not the stored instance.
            OfflineFileStore.loadTaskInRule(id, ruleDate)?.clone()
        } catch (th: Throwable) {
            null
        }
    }
}
