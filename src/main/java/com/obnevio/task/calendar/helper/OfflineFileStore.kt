/*
 * Builds and serves an in-memory cache of virtual tasks expanded from the account's recurring task
 * rules, for date-range and per-rule lookups. Each loader first calls checkCacheState, which under
 * cacheLock records the current user id and, while cacheState is not finished, reads every
 * undeleted active rule from the database and expands it through parseTaskRules and expandTaskRule
 * into repeatTasksCache, keyed by rule guid. updateTaskRuleCache rebuilds one rule's entry only
 * after the full build is done, holding updateLock and raising isUpdating so that readers in
 * checkCacheState wait for it. cacheState, isUpdating and accountUserId are shared by all calls,
 * and onUserLogout resets them so the next load builds the cache again. Failures are logged and
 * turned into empty lists, null or -1.
 */
package com.obnevio.task.calendar.helper

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import com.evernote.task.model.Task
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskRule
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.localreminder.handler.TaskLocalReminderHandler
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object OfflineFileStore {

    /**
     * User id seen by the last checkCacheState; 0 means none has been recorded yet, and
     * isAccountInvalid then skips its user-mismatch test.
     */
    private var accountUserId = 0

    /**
     * Rule guid to the virtual tasks expanded from that rule; a rule that is inactive or
     * convertible with COUNT=0 still gets a key, holding an empty list.
     */
    private val repeatTasksCache by lazy { ConcurrentHashMap<String, List<Task>>() }

    /**
     * Added to the withContext calls below; it only writes the coroutine context and throwable to
     * the log.
     */
    private val crashHandler: CoroutineExceptionHandler by lazy {
        CoroutineExceptionHandler { context, throwable ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TaskCacheDataHelper" + "crashHandler $context - $throwable")
            }
        }
    }

    /**
     * Set for the whole time a single-rule update runs; checkCacheState keeps looping while it is
     * set, so range loads do not read a half-rebuilt entry.
     */
    private val isUpdating: AtomicBoolean by lazy { AtomicBoolean(false) }

    // 缓存状态：0 未开始，1 进行中，4 已完成
    private val cacheState: AtomicInteger by lazy { AtomicInteger(0) }
    /**
     * Serialises checkCacheState callers so that only one of them runs the database build.
     */
    private val cacheLock: Mutex by lazy { Mutex() }
    /**
     * Serialises updateTaskRuleCache callers.
     */
    private val updateLock: Mutex by lazy { Mutex() }

    /**
     * Drops rules that are unusable or whose UNTIL ends before their start, then writes one cache
     * entry per remaining rule, overwriting any entry already stored under that guid.
     */
    private suspend fun parseTaskRules(taskRules: List<TaskRule>) {
        // 按条件筛选有效任务规则：规则可用且未过期
        val availableRuleWithOutOfDate = taskRules.filter { rule ->
            val rfcRule = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
            // A rule whose parsed recurrence is not available is never cached.
            if (!rfcRule.ruleAvailable()) return@filter false
            val until = rfcRule.until
            val allDay = rule.isAllDay
            // ruleEnd stays 0 when there is no UNTIL, and 0 counts as open-ended. For example,
            // rfcStartDate 1000 with UNTIL at 500 is dropped, while UNTIL at 1000 or later is
            // kept.
            val ruleEnd =
                if (until.isNullOrEmpty()) {
                    0L
                } else {
                    val endTime = RecurrenceIdBuilder()
                    endTime.parse(until)
                    // A timed rule's UNTIL is read in UTC; an all-day rule keeps the zone the
                    // parse left.
                    if (!allDay) endTime.setTimeZone("UTC")
                    endTime.toMillis()
                }
            ruleEnd <= 0L || ruleEnd >= rule.rfcStartDate
        }
        // 填充缓存
        availableRuleWithOutOfDate.forEach { taskRule ->
            val countIsZero = TaskConvertPresenter.isConvertible(taskRule) &&
                    taskRule.rfcRule != null &&
                    taskRule.rfcRule.contains("COUNT=0", true)
            // COUNT=0 的可转换规则只缓存空列表
            val tasksInRule = if (!countIsZero && taskRule.isActive) {
                expandTaskRule(taskRule)
            } else {
                mutableListOf()
            }
            // Storing an empty list still creates the key, so loadTaskInRule sees a hit and does
            // not query the database again.
            repeatTasksCache[taskRule.ruleGuid] = tasksInRule
        }
    }

    private fun getAccount(): Account2 {
        return accountManager().account
    }

    /**
     * Reads the account three times. The user-id check only takes effect after checkCacheState has
     * stored a non-zero accountUserId, and it catches a different user signing in before
     * onUserLogout runs.
     */
    private fun isAccountInvalid(): Boolean {
        return !getAccount().isUsable
                || !getAccount().isActive
                || (accountUserId != 0 && getAccount().userId() != accountUserId)
    }

    /**
     * compareAndSet from 0 to 1 lets exactly one caller run the build until onUserLogout resets
     * the state. Because handleCacheFromDb catches its own errors, the state reaches 4 even when
     * the query fails, and the cache keeps whatever was filled.
     */
    private suspend fun cacheFromDb() {
        // 已经开始或者结束，直接返回
        if (!cacheState.compareAndSet(0, 1)) {
            return
        }
        val start = System.currentTimeMillis()
        // 缓存重复任务
        handleCacheFromDb()
        // 结束 cache
        cacheState.set(4)

        CacheLog.info(
            "cache cacheAccountUserId:${accountUserId} repeat tasks cost=" +
                    "${System.currentTimeMillis() - start}"
        )
    }

    /**
     * True while the state is 0 or 1, that is, until cacheFromDb has completed.
     */
    private fun isCacheNotFinished(): Boolean {
        return cacheState.get() != 4
    }

    /**
     * Empties the map only; cacheState stays as it is, so a finished state is not rebuilt by this
     * call alone.
     */
    private fun clearRepeatTaskCache(msg: String) {
        repeatTasksCache.clear()
        CacheLog.warn("clear repeat task cache for $msg")
    }

    private fun getDatabase(): SQLiteDatabase {
        return getAccount().database.readableDatabase
    }

    /**
     * Turns every occurrence of the rule into a new virtual Task. Any exception is swallowed by
     * runCatching, so the result holds the tasks built up to that point, or none.
     */
    private suspend fun expandTaskRule(taskRule: TaskRule): List<Task> {
        val taskList = mutableListOf<Task>()
        runCatching {
            // 从规则起始时间展开得到每个任务的 dueTime
            val rfcStartTime = taskRule.rfcStartDate
            val dueDates = RecurrenceRuleHelper.expandWithDtStart(
                taskRule, rfcStartTime, rfcStartTime, -1
            )
            val basicProp = taskRule.basicProp
            // Without valid basic properties no task can be filled, so the rule yields an empty
            // list.
            if (basicProp == null || !basicProp.isValidate) {
                CacheLog.error("expandTaskRule ${taskRule.ruleGuid} basicProp is null or not validate", null)
                return@runCatching
            }
            // 任务列表标题为空时从数据库补全
            if (basicProp.taskListTitle.isNullOrEmpty()) {
                // This local taskList shadows the result list; it only holds the looked-up list
                // row used to fill in the missing title.
                val taskList = getDatabase().query(
                    "task",
                    null,
                    "guid=?",
                    arrayOf(basicProp.taskListId),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToNext()) {
                        TaskList.fromCursor(cursor)
                    } else {
                        null
                    }
                }
                // An unmatched list id stores "" as the title, so the title is not looked up again
                // for this rule.
                basicProp.taskListTitle = taskList?.title ?: ""
            }
            if (dueDates.isNotEmpty()) {
                CacheLog.info("${basicProp.title} expand from ${CacheLog.formatTime(dueDates.first())} to " +
                        "${CacheLog.formatTime(dueDates.last())} size=${dueDates.size}")
            }
            // Computed once per rule; it decides below whether each task carries the rule guid in
            // rfcRuleGuid.
            val correctable = TaskConvertPresenter.isConvertible(taskRule)
            // Each task gets a fresh random guid, so guids change every time a rule is expanded;
            // use taskRuleId plus dueTime to match a task across rebuilds.
            dueDates.forEach { dueTime ->
                val builder = Task.newTask()
                    .guid(UUID.randomUUID().toString())
                    .taskListId(basicProp.taskListId)
                    .taskListName(basicProp.taskListTitle)
                    .title(basicProp.title)
                    .description(basicProp.description)
                    .dueTime(dueTime)
                val reminderType = basicProp.reminderType
                // When dueTime is 0 or below, the rule's own reminderTime is kept unchanged.
                var reminderTime = basicProp.reminderTime
                // 按照 dueTime 以及 reminder 计算
                if (dueTime > 0) {
                    val dueTimeCal = Calendar.getInstance().apply {
                        timeInMillis = dueTime
                    }
                    val dueTimeAbsolute = dueTimeCal.timeInMillis
                    // Offsets are taken from the due instant. For example, type 3 with a due time
                    // of 10:00 gives 09:30, and type 5 gives 10:00 the day before. Any unknown
                    // type gives -1.
                    reminderTime = when (reminderType) {
                        // 准时
                        1 -> dueTimeAbsolute
                        // 提前五分钟
                        2 -> dueTimeAbsolute - 5 * 60 * 1000
                        // 提前 30 分钟
                        3 -> dueTimeAbsolute - 30 * 60 * 1000
                        // 提前 1 小时
                        4 -> dueTimeAbsolute - 60 * 60 * 1000
                        // 提前 1 天
                        5 -> dueTimeAbsolute - 24 * 60 * 60 * 1000
                        // 当天，取提醒时间的时和分
                        6 -> {
                            // Type 6 moves the hour and minute of the stored reminder onto the due
                            // day in the device's default zone. A 15:00 due time with an 08:45
                            // reminder gives 08:45 on the due day; seconds and milliseconds come
                            // from the due time.
                            val reminderTimeCal = Calendar.getInstance().apply {
                                timeInMillis = basicProp.reminderTime
                            }
                            dueTimeCal[Calendar.HOUR_OF_DAY] =
                                reminderTimeCal[Calendar.HOUR_OF_DAY]
                            dueTimeCal[Calendar.MINUTE] =
                                reminderTimeCal[Calendar.MINUTE]
                            dueTimeCal.timeInMillis
                        }
                        else -> -1L
                    }
                }
                // 创建一个虚拟 Task
                val virtualTask = builder
                    .reminderTime(reminderTime)
                    .createTime(taskRule.createdTime)
                    .clientUpdatedTime(System.currentTimeMillis())
                    .finishedTime(0L)
                    .taskState(1)
                    .syncTime(0L)
                    .syncState(-1)
                    .dirty(1)
                    .active(0)
                    .taskRuleId(taskRule.ruleGuid)
                    .isIncludeTimeInDueTime(!taskRule.isAllDay)
                    .taskReminderType(basicProp.reminderType)
                    .setPriorityLevel(basicProp.priorityLevel)
                    .identifyInRule(taskRule.ruleGuid, dueTime)
                    .rfcRuleGuid(if (correctable) "" else taskRule.ruleGuid)
                    .isRfcSource(taskRule.isRfcSource)
                    .taskNotes(basicProp.taskNotes)
                    .taskNoteCount(basicProp.taskNotes?.size ?: 0)
                    .isVirtual(true)
                    .build()
                // Tasks are appended in the order expandWithDtStart returned the due dates.
                taskList.add(virtualTask)
            }
        }

        return taskList
    }

    private suspend fun handleCacheFromDb() {
        // Catches every query or parse failure, so cacheFromDb still marks the cache finished.
        runCatching {
            val availableRule = mutableListOf<TaskRule>()
            // 数据库查询 TaskRule 获得符合更新UI的规则
            val cursor = getDatabase().rawQuery(
                "SELECT * FROM task_rule WHERE rfc_is_deleted = 0 AND is_active =1 ",
                null
            )
            cursor?.use {
                while (it.moveToNext()) {
                    availableRule.add(
                        TaskRule.fromCursor(it)
                    )
                }
            }
            // 根据 TaskRule 生成重复 task 缓存
            CacheLog.info(
                "cache repeat tasks from db available task rules size=${availableRule.size}"
            )
            // Runs in the caller's coroutine while checkCacheState holds cacheLock.
            parseTaskRules(availableRule)
        }.onFailure { tr ->
            CacheLog.error("cache repeat tasks from db onFailure", tr)
        }
    }

    /**
     * Collects cached tasks whose dueTime lies in the closed range; start and end are both
     * included.
     */
    private suspend fun loadRepeatTasksFromCache(
        rangeStart: Long,
        rangeEnd: Long
    ): List<Task> {
        return runCatching {
            withContext(Dispatchers.Default) {
                // Flattens every rule's list, so the result has no order across rules.
                repeatTasksCache.values.flatMap { taskList ->
                    taskList.filter { task ->
                        task.dueTime >= rangeStart && task.dueTime <= rangeEnd
                    }
                }.toMutableList()
            }
        }.onFailure { tr ->
            CacheLog.error("loadRepeatTasksFromCache onFailure", tr)
        }.getOrDefault(
            mutableListOf()
        )
    }

    /**
     * 加载时间范围内由任务规则展开的虚拟重复任务
     */
    suspend fun loadRepeatTasks(
        rangeStart: Long,
        rangeEnd: Long
    ): List<Task> {
        // Returns an empty list when the account is invalid or anything fails, so callers cannot
        // tell no tasks apart from an error.
        return runCatching {
            if (isAccountInvalid()) {
                clearRepeatTaskCache("accountInvalid")
                return@runCatching mutableListOf()
            }

            // checkCacheState must finish before the read, so the first call waits for the full
            // database build.
            withContext(Dispatchers.Default + crashHandler) {
                // 检查缓存状态
                checkCacheState()
                loadRepeatTasksFromCache(rangeStart, rangeEnd)
            }
        }.onFailure { throwable ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, throwable,
                    "CalendarDataLoader " + "\u3010TASK CALENDAR\u3011load repeat tasks from " +
                            "${CacheLog.formatTime(rangeStart)} to " +
                            "${CacheLog.formatTime(rangeEnd)} onFailure"
                )
            }
        }.getOrDefault(
            mutableListOf()
        )
    }

    // 根据 task rule id 获取 rule 下所有的任务
    suspend fun loadRepeatTasksByRule(ruleGuid: String?): List<Task> {
        // Returns the cached list stored for the rule, or an empty list for a blank guid, an
        // invalid account, an unknown rule or a failure.
        return runCatching {
            if (ruleGuid.isNullOrEmpty()) {
                return@runCatching mutableListOf()
            }

            if (isAccountInvalid()) {
                clearRepeatTaskCache("accountInvalid")
                return@runCatching mutableListOf()
            }
            // 检查缓存状态
            checkCacheState()
            // Unlike loadRepeatTasks, this runs on the caller's dispatcher.
            repeatTasksCache[ruleGuid] ?: mutableListOf()
        }.onFailure { throwable ->
            CacheLog.error("load repeat tasks by ruleGuid=$ruleGuid onFailure", throwable)
        }.getOrDefault(
            mutableListOf()
        )
    }

    /**
     * Finds the virtual task of one rule whose dueTime equals dueTimeInRule exactly, building that
     * rule's entry on demand when the guid is absent; returns null when nothing matches or the
     * call fails.
     */
    suspend fun loadTaskInRule(taskRuleGuid: String, dueTimeInRule: Long): Task? {
        return runCatching {
            if (isAccountInvalid()) {
                clearRepeatTaskCache("accountInvalid")
                return@runCatching null
            }
            withContext(Dispatchers.Default + crashHandler) {
                // 检查缓存状态
                checkCacheState()
                // 缓存未命中时从数据库查询规则并创建缓存
                if (!repeatTasksCache.containsKey(taskRuleGuid)) {
                    // This lookup has no deleted or active filter, and parseTaskRules then caches
                    // an empty list for an inactive rule.
                    val cursor = getDatabase().query(
                        "task_rule",
                        null,
                        "rule_guide=?",
                        arrayOf(taskRuleGuid),
                        null,
                        null,
                        null
                    )
                    val tr = cursor?.use {
                        if (it.moveToNext()) {
                            TaskRule.fromCursor(it)
                        } else {
                            null
                        }
                    }
                    if (tr != null) {
                        parseTaskRules(mutableListOf(tr))
                    }
                }
                // 按 dueTime 匹配规则下的任务
                repeatTasksCache[taskRuleGuid]?.firstOrNull { task ->
                    task.dueTime == dueTimeInRule
                }
            }
        }.onFailure { throwable ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, throwable,
                    "CalendarDataLoader " +
                            "\u3010TASK CALENDAR\u3011load task in rule taskRuleGuid=$taskRuleGuid due in " +
                            "${CacheLog.formatTime(dueTimeInRule)} onFailure"
                )
            }
        }.getOrNull()
    }

    /**
     * Resets every piece of shared state so that the next checkCacheState rebuilds the cache for
     * whichever account is current.
     */
    fun onUserLogout() {
        clearRepeatTaskCache("on user=$accountUserId logout ")
        cacheState.set(0)
        accountUserId = 0
        isUpdating.set(false)
    }

    /**
     * Removes the entry before querying, so a rule that is now deleted, inactive or missing ends
     * up with no key at all.
     */
    private suspend fun updateTaskRuleCacheInternal(taskRuleGuid: String) {
        runCatching {
            CacheLog.info("updateTaskRuleCacheInternal $taskRuleGuid")
            // 清理虚拟 Task 缓存
            repeatTasksCache.remove(taskRuleGuid)
            // 数据库查询可用（未删除 & 有效）的 TaskRule
            val cursor = getDatabase().query(
                "task_rule",
                null,
                "rfc_is_deleted = 0 AND is_active = 1 AND rule_guide = ?",
                arrayOf(taskRuleGuid),
                null,
                null,
                null
            )
            val tr = cursor?.use {
                if (it.moveToNext()) {
                    TaskRule.fromCursor(it)
                } else {
                    null
                }
            }
            // 根据 TaskRule 生成重复 task 缓存
            tr?.let { parseTaskRules(mutableListOf(it)) }
        }.onFailure { throwable ->
            CacheLog.error("updateTaskRuleCacheInternal $taskRuleGuid onFailure", throwable)
        }
    }

    /**
     * Does nothing while the full build is unfinished, because that build will read the rule
     * anyway.
     */
    suspend fun updateTaskRuleCache(taskRuleGuid: String) {
        runCatching {
            // 缓存已完成时才更新单个规则的缓存
            if (!isCacheNotFinished()) {
                withContext(Dispatchers.Default + crashHandler) {
                    if (isAccountInvalid()) {
                        clearRepeatTaskCache("accountInvalid when updateTaskRuleCache $taskRuleGuid")
                        return@withContext
                    }
                    CacheLog.debug("lock isLocked ${updateLock.isLocked}, isUpdating ${isUpdating.get()}")

                    updateLock.withLock {
                        // Re-checks the account before each attempt to claim isUpdating, and
                        // leaves the lock without updating once the account turns invalid.
                        do {
                            if (isAccountInvalid()) {
                                clearRepeatTaskCache(
                                    "accountInvalid when updateTaskRuleCache withLock $taskRuleGuid"
                                )
                                return@withLock
                            }
                        } while (!isUpdating.compareAndSet(false, true))
                        // 更新缓存
                        updateTaskRuleCacheInternal(taskRuleGuid)
                        // Not reached when updateTaskRuleCacheInternal throws; the onFailure below
                        // then clears the flag.
                        isUpdating.set(false)
                    }
                    CacheLog.debug(
                        "updateTaskRuleCache taskRuleGuid: $taskRuleGuid finish, lock isLocked " +
                                "${updateLock.isLocked}, isUpdating ${isUpdating.get()}"
                    )
                }
            }
        }.onFailure {
            // Clearing the flag here keeps checkCacheState callers from looping on it until their
            // 10-second limit.
            isUpdating.set(false)
            CacheLog.error("updateTaskRuleCache onFailure", it)
        }
    }

    /**
     * Returns the live map itself, not a copy, so later rebuilds are visible through it.
     */
    fun getRepeatTasksSnapshot(): ConcurrentHashMap<String, List<Task>> {
        return repeatTasksCache
    }

    /**
     * Returns at once when the cache is finished and no update runs. Otherwise it loops under
     * cacheLock until the build is done, the account turns invalid or 10 seconds pass. Errors are
     * rethrown to the caller.
     */
    suspend fun checkCacheState() {
        runCatching {
            if (!isUpdating.get() && !isCacheNotFinished()) {
                return@runCatching
            }

            val lockStart = System.currentTimeMillis()
            cacheLock.withLock {
                while (true) {
                    if (isAccountInvalid()) {
                        clearRepeatTaskCache("accountInvalid when checkLockState")
                        break
                    }
                    // Refreshed on each pass, so isAccountInvalid compares later calls against
                    // this user.
                    accountUserId = getAccount().userId()
                    if (System.currentTimeMillis() - lockStart > 10_000L) {
                        // 10 S
                        CacheLog.error("checkCacheState loop 10S", null)
                        break
                    }
                    // Spins without waiting while a single-rule update is in progress; only the
                    // 10-second check above ends this case.
                    if (isUpdating.get()) {
                        continue
                    }
                    if (!isCacheNotFinished()) {
                        break
                    }
                    // Only the caller that wins the compareAndSet inside builds the cache; after
                    // it returns, the next pass sees the finished state and leaves.
                    cacheFromDb()
                }
            }
            // 有设置了提醒时间的重复任务时刷新本地提醒
            val hasReminder = repeatTasksCache.values.any { taskList ->
                taskList.firstOrNull()?.isReminderTimeSet == true
            }
            // Only the first task of each rule is checked, since every task of a rule shares the
            // same reminder type.
            if (hasReminder) {
                TaskLocalReminderHandler.getSharedInstance().requestTimeChangedCheck()
            }
        }.getOrThrow()
    }

    /**
     * 获取 TaskRule 按照 newStartDate 修改起始日期后的剩余次数
     * 即 newStartDate 之后的重复任务数 + exdate 数
     */
    suspend fun getRemainCountAfterNewStartDate(taskRule: TaskRule, newStartDate: Long): Int {
        // Counts the rule's cached tasks due at or after newStartDate plus the excluded dates at
        // or after it; for example, 3 tasks and 2 excluded dates give 5. Returns -1 on an invalid
        // account or any failure.
        return runCatching {
            if (isAccountInvalid()) {
                clearRepeatTaskCache("accountInvalid")
                return@runCatching -1
            }
            withContext(Dispatchers.Default + crashHandler) {
                // 检查缓存状态
                checkCacheState()
                val taskRuleGuid = taskRule.ruleGuid
                var repeatTasks = loadRepeatTasksByRule(taskRuleGuid)
                // Goes through loadRepeatTasksByRule, so an unknown rule adds 0 tasks instead of
                // failing.
                val repeatTaskCount = repeatTasks.count { it.dueTime >= newStartDate }
                val exdateCount =
                    with(RecurrenceRuleHelper) { taskRule.rfcExdate.parseDates() }.count { it >= newStartDate }
                CacheLog.info(
                    "getRemainCountAfterNewStartDate ${taskRule.ruleGuid}=" +
                            "${taskRule.basicProp.title} " +
                            "newStartDate=${CacheLog.formatTime(newStartDate)} repeatTaskCount=" +
                            "$repeatTaskCount exdateCount=$exdateCount"
                )
                repeatTaskCount + exdateCount
            }
        }.onFailure {
            CacheLog.error("getRemainCountAfterNewStartDate onFailure", it)
        }.getOrDefault(-1)
    }
}
