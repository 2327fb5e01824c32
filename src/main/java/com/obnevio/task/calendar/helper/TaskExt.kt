/*
 * Clears rule links and marks tasks dirty, on both Task objects and ContentValues rows. Compares
 * tasks field by field and normalises due and reminder times. Reads OfflineFileStore's repeat-task
 * snapshot grouped by rule id, and refreshes the rule cache through RxJava. Logging goes through
 * tagged wrappers that check Logger.isLoggable before building the message. Sync is either
 * deferred in the Action built by resolveSyncAction or announced afterwards by notifySyncComplete
 * on the RxBus.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentValues
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.model.Task
import com.evernote.task.sync.TaskSyncService
import com.evernote.util.AccountUtils
import kotlinx.coroutines.runBlocking
import logging3.Timber as Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

const val ZERO = 0

// 格式化时间
private val dateFormatter by lazy {
    // SimpleDateFormat is not thread-safe, so formatTime locks on this one lazily created
    // instance; output follows the default locale and time zone.
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}

/**
 * Detaches an in-memory task from its repeat rule, parent link included; clearRuleColumns writes
 * only the two rule columns.
 */
fun Task.clearRuleInfo() {
    ruleId = ""
    rfcRuleGuid = ""
    parentId = ""
}

/**
 * Column-level counterpart of markDirty for updates written as ContentValues.
 */
fun ContentValues.markDirtyColumns() {
    put("dirty", 1)
    put("updated_time", System.currentTimeMillis())
}

fun Task.markDirty() {
    dirty = 1
    clientUpdatedTime = System.currentTimeMillis()
}

fun ContentValues.clearRuleColumns() {
    put("rule_id", "")
    put("rfc_rule_guid", "")
}

/**
 * Non-positive times render as "0". When the formatted text contains 00:00:00, only its first ten
 * characters, the yyyy-MM-dd part, are returned, so midnight values print as a bare date.
 */
fun formatTime(time: Long): String {
    if (time <= ZERO) {
        return "0";
    }
    val result = synchronized(dateFormatter) { dateFormatter.format(time) }
    runCatching {
        // 只有日期时去掉时间部分
        if (result.contains("00:00:00")) {
            return result.substring(0, 10)
        }
    }
    return result
}

/**
 * A positive reminderTime wins. Otherwise a date-only due time becomes 09:00:00 on the due day in
 * the default time zone, and a timed due time is used as is.
 */
val Task.effectiveReminderTime: Long
    get() {
        return when {
            reminderTime > ZERO -> reminderTime
            !isIncludeTimeInDueTime -> Calendar.getInstance().apply {
                // 不包括时间
                timeInMillis = dueTime
                set(Calendar.HOUR_OF_DAY, 9)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis
            else -> dueTime
        }
    }

/**
 * 30010 when the task has an effective rule id, 21001 otherwise; see codeForRuleFlag.
 */
val Task.taskCode: Int
    get() = hasEffectiveRuleId.codeForRuleFlag

/**
 * With skipSync the Action does nothing. Otherwise the log line is written now, when the Action is
 * built, and TaskSyncService.startSync runs only when the Action is run.
 */
fun resolveSyncAction(skipSync: Boolean = false, msg: String): io.reactivex.functions.Action {
    if (skipSync) {
        return io.reactivex.functions.Action {}
    } else {
        logSyncAction("start sync action for $msg")

        return io.reactivex.functions.Action { TaskSyncService.startSync() }
    }
}

/**
 * Due time is not part of this check; hasDueTimeChanged covers it. Reminder times are clamped at
 * zero, so -1 and 0 compare equal, and strings compare with null equal to "".
 */
fun Task.hasChanged(compareTask: Task) =
    title.isStringDifferent(compareTask.title) || reminderTime.coerceAtLeast(0L) != compareTask.reminderTime.coerceAtLeast(
        0L
    )
            || reminderType != compareTask.reminderType || hasNotesChanged(compareTask)
            || description.isStringDifferent(compareTask.description)
            || taskListId.isStringDifferent(compareTask.taskListId)
            || taskListTitle.isStringDifferent(compareTask.taskListTitle)
            || priorityLevel != compareTask.priorityLevel

fun Task.hasDueTimeChanged(other: Task) =
    dueTime != other.dueTime || isIncludeTimeInDueTime != other.isIncludeTimeInDueTime

// 无效的截止时间替换为今天 12:00
fun validateDueTime(dueTime: Long): Long {
    // A non-positive due time is replaced with today at 12:00:00.000 in the default time zone; a
    // positive value is returned unchanged.
    if (dueTime <= ZERO) {
        val newDueTime = if (dueTime <= ZERO) {
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 12)
                set(Calendar.MINUTE, 0)
            }.let {
                it.set(Calendar.SECOND, 0)
                it.set(Calendar.MILLISECOND, 0)
                it.timeInMillis
            }
        } else {
            Calendar.getInstance().apply {
                timeInMillis = dueTime
            }.let { cal ->
                val hours = cal.get(Calendar.HOUR_OF_DAY)
                val minutes = cal.get(Calendar.MINUTE)
                val seconds = cal.get(Calendar.SECOND)
                val milliseconds = cal.get(Calendar.MILLISECOND)
                Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, hours)
                    set(Calendar.MINUTE, minutes)
                }.let {
                    it.set(Calendar.SECOND, seconds)
                    it.set(Calendar.MILLISECOND, milliseconds)
                    it.timeInMillis
                }
            }
        }
        logUiError("dueTime is invalid, newDueTime = $dueTime, result = ${formatTime(newDueTime)}")
        return newDueTime
    }
    return dueTime
}

/**
 * True only when getEffectiveRuleId returns a non-null, non-empty id.
 */
val Task.hasEffectiveRuleId: Boolean
    get() {
        val id = getEffectiveRuleId()
        return id != null && id.isNotEmpty()
    }

/**
 * Maps each rule id in the repeat-task snapshot to the first task of its list, filtered by that
 * first task's list id or due time.
 */
fun filterTasksByTimeAndList(endTime: Long?, taskListId: String?): HashMap<String, Task> {
    val isTimeValid = endTime != null && endTime > 0
    val isTaskListValid = !taskListId.isNullOrEmpty()
    return OfflineFileStore.getRepeatTasksSnapshot().filter { (_, tasks) ->
        val first = tasks.firstOrNull()
        when {
            // With neither filter every rule passes this step, but rules with an empty task list
            // are still dropped by mapNotNull below.
            !isTimeValid && !isTaskListValid -> true
            first == null -> false
            // A list id takes priority: when both filters are given, only the list is compared and
            // endTime is not checked.
            isTaskListValid -> first.taskListId == taskListId
            // endTime is inclusive, so a first task due exactly at endTime is kept.
            isTimeValid -> first.dueTime <= (endTime ?: 0)
            else -> true
        }
    }.mapNotNull { (ruleId, tasks) ->
        val task = tasks.firstOrNull()
        if (task != null) {
            ruleId to task
        } else null
    }.toMap(hashMapOf())
}

/**
 * Blocks the calling thread through runBlocking. Returns an empty list when the task has no
 * effective rule id; otherwise returns the other tasks of the same rule that are due before
 * currentTime.
 */
@Throws(InterruptedException::class)
fun Task.loadBeforeTasksInRule(currentTime: Long, includeSameDueTimeTask: Boolean): List<Task> = runBlocking<List<Task>> {
    val currentTaskRuleId = getEffectiveRuleId()
    if (currentTaskRuleId.isNullOrEmpty()) {
        return@runBlocking ArrayList()
    }

    // The bound is inclusive only for a non-virtual task with includeSameDueTimeTask set; for
    // example, a task due exactly at currentTime is kept then and dropped otherwise. The task's
    // own guid is always excluded.
    val eqLimitTime = includeSameDueTimeTask && !isVirtual
    val tasksByRule = OfflineFileStore.loadRepeatTasksByRule(getEffectiveRuleId())
    tasksByRule.filter { item ->
        (if (eqLimitTime) item.dueTime <= currentTime else item.dueTime < currentTime) &&
                item.guid != this@loadBeforeTasksInRule.guid
    }
}

/**
 * Logs at priority 3 with the TASK and DATA tags.
 */
fun logSyncAction(msg: String) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "\u3010TASK\u3011 \u3010DATA\u3011 $msg")
    }
}

/**
 * The JvmName keeps this from clashing with the top-level logSyncAction(String), since both
 * compile to a static method taking one String.
 */
@JvmName("logSyncActionOf")
fun String.logSyncAction() = logSyncAction(this)

/**
 * A taskState of 1 prints "open"; any other value prints "finish".
 */
fun Task.logDue(msg: String) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(
            3, null, null,
            "\u3010TASK\u3011 \u3010DATA\u3011 $title ${if (taskState == 1) "open" else "finish"} due in ${formatTime(dueTime)} $msg"
        )
    }
}

fun logUi(msg: String) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "\u3010TASK\u3011 \u3010UI\u3011 $msg")
    }
}

fun logDataError(msg: String, tr: Throwable? = null) {
    if (Logger.isLoggable(6, null)) {
        Logger.log(6, null, tr, "\u3010TASK\u3011 \u3010DATA\u3011 $msg")
    }
}

/**
 * Logs only when both feature checks on AccountUtils.features() return false.
 */
fun logErrorUnlessTesting(msg: String, tr: Throwable?) {
    if (!AccountUtils.features().isEnabled() && !AccountUtils.features().isCameraFeatureEnabled()) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, tr, "\u3010TASK\u3011  $msg")
        }
    }
}

fun logUiError(msg: String, tr: Throwable? = null) {
    if (Logger.isLoggable(6, null)) {
        Logger.log(6, null, tr, "\u3010TASK\u3011 \u3010UI\u3011 $msg")
    }
}

/**
 * Replaces a null note list with an empty one on both tasks, as a side effect. When the sizes are
 * equal, each note here must match some note in compareTask by guid and title. The matching is not
 * one-to-one, so duplicates on one side can pair with a single note on the other.
 */
fun Task.hasNotesChanged(compareTask: Task): Boolean {
    try {
        if (taskNotes == null) taskNotes = ArrayList()
        if (compareTask.taskNotes == null) compareTask.taskNotes = ArrayList()
        if (taskNotes.size != compareTask.taskNotes.size) return true

        // 每条笔记都必须在对比任务中找到相同的 guid 和标题
        val same = taskNotes.all { note ->
            compareTask.taskNotes.any { taskNote ->
                note.noteGuid == taskNote.noteGuid && taskNote.noteTitle == note.noteTitle
            }
        }
        return !same
    } catch (e: Throwable) {
    }
    return false
}

/**
 * Maps true to 30010 and false to 21001.
 */
val Boolean.codeForRuleFlag get() = if (this) 30010 else 21001

/**
 * Posts a SyncCompleteEvent on the default RxBus, then logs the reason.
 */
fun notifySyncComplete(msg: String) {
    com.obnevio.rxbus.RxBus.getDefault().post(SyncCompleteEvent())
    logUi("sync task for $msg")
}

/**
 * Subscribes at once with no callbacks. Failures are already turned into false upstream, and the
 * returned Disposable lets the caller cancel the work.
 */
fun batchUpdateTaskRuleCache(taskRuleGuids: Array<String>, update: Boolean): io.reactivex.disposables.Disposable =
    batchUpdateTaskRuleCacheObservable(*taskRuleGuids, update = update).subscribe()

/**
 * Built like Observable.create, with assembly hooks applied. Null guids are dropped before
 * RuleCacheSubscriber sees them. Any error is logged through CacheLog and replaced by a single
 * false followed by completion.
 */
fun batchUpdateTaskRuleCacheObservable(vararg taskRuleGuids: String?, update: Boolean): io.reactivex.Observable<Boolean> {
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(
        io.reactivex.internal.operators.observable.ObservableCreate(
            RuleCacheSubscriber(
                update, taskRuleGuids.filterNotNull().toTypedArray()
            )
        )
    ).onErrorReturn { CacheLog.error("batchUpdateTaskRuleCache onFailure", it); false }
}

/**
 * Single-guid form of batchUpdateTaskRuleCache.
 */
fun updateTaskRuleCache(taskRuleGuid: String, update: Boolean) = batchUpdateTaskRuleCache(arrayOf(taskRuleGuid), update)

/**
 * Null and "" count as equal here.
 */
fun String?.isStringDifferent(other: String?): Boolean = (this ?: "") != (other ?: "")
