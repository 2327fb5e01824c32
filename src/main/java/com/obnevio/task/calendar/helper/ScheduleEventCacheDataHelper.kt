/*
 * Keeps an in-memory cache of recurring schedule events, expanded into individual occurrences and
 * grouped by a prefix of each event's uid, and answers range and uid queries from it. The first
 * query after a reset waits in checkLockState while parseEvent reads the matching rows on the IO
 * dispatcher, expands each series and fills cacheRepeatEvents. updateEvents drops the groups of
 * changed events and rebuilds repeat groups from the database. loadState and isUpdating tell
 * readers when the cache is ready, and two mutexes serialise loaders and updaters. A logged-out
 * account clears the cache, so the next query reloads it.
 */
package com.obnevio.task.calendar.helper

import android.annotation.SuppressLint
import com.evernote.util.AccountUtils
import com.evernote.client.Account2
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

@SuppressLint("Range")
object ScheduleEventCacheDataHelper {

    /**
     * Supplies attendee rights during a full load and the uid-prefix lookups used to rebuild
     * groups after an update.
     */
    private val dataSource by lazy {
        ScheduleEventDbHelper()
    }

    private val coroutineScope by lazy {
        MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.Default)
    }

    private val crashHandler by lazy {
        // Built with the CoroutineExceptionHandler key, so it fills the exception-handler slot of
        // any context it is added to.
        ScheduleEventCrashHandler(CoroutineExceptionHandler)
    }

    /**
     * Maps a uid prefix (see parseEventInternal) to the expanded occurrences of that series; each
     * entry is replaced as a whole, never edited in place.
     */
    internal val cacheRepeatEvents by lazy {
        ConcurrentHashMap<String, List<ScheduleEvent>>()
    }

    private class ScheduleEventCrashHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
            CoroutineExceptionHandler {

        /**
         * Only logs; nothing is rethrown and no cache state is reset here.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleEventCacheDataHelper crashHandler $context - $exception")
            }
        }
    }

    /**
     * True while updateEventInternal rebuilds groups; checkLockState keeps readers waiting while
     * it is set.
     */
    private val isUpdating by lazy { AtomicBoolean(false) }

    /**
     * 0 means nothing loaded (set by clearCache), 1 means parseEvent has claimed a full load, 4
     * means that load finished; readers treat only 4 as ready.
     */
    private val loadState by lazy { AtomicInteger(0) }

    /**
     * Lets one reader at a time wait for or trigger the full load in checkLockState.
     */
    private val loadMutex by lazy { Mutex() }

    private val updateMutex by lazy { Mutex() }

    /**
     * Read fresh on every access, so the logout checks follow the current account.
     */
    private val accountManager: Account2
        get() = AccountUtils.accountManager().account

    private fun isLoggedOut(): Boolean {
        return !accountManager.isUsable || !accountManager.isActive
    }

    /**
     * Resetting loadState to 0 makes the next query reload from the database, and clearing
     * isUpdating keeps a waiting reader from polling a flag left over from before logout.
     */
    private fun clearCache() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleEventCacheDataHelper clearCache   ${cacheRepeatEvents.size}")
        }
        cacheRepeatEvents.clear()
        loadState.set(0)
        isUpdating.set(false)
    }

    private suspend fun parseEvent() {
        // The compare-and-set lets a single caller start the full load; others see 1 or 4 and
        // return.
        if (loadState.compareAndSet(0, 1)) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleEventCacheDataHelper parseEvent ${System.currentTimeMillis()}")
            }
            loadEventInternal()
            // Set to 4 even when loading failed, because loadEventInternal swallows errors, so
            // readers stop waiting and use whatever was cached.
            loadState.set(4)
        }
    }

    private suspend fun loadEventInternal() {
        try {
            // Clearing first makes a reload replace the cache instead of merging into it.
            cacheRepeatEvents.clear()
            loadRepeatEvents()
        } catch (e: Throwable) {
            // failures are ignored; the cache stays empty
        }
    }

    private suspend fun parseEventInternal(events: List<ScheduleEvent>) {
        withContext(Dispatchers.Default) {
            events.filter {
                it.isActive
            }.groupBy {
                val eventUid = it.eventUid
                eventUid?.let {
                    runCatching {
                        // The character class splits on '_', 'R', '|' or '@' and keeps the text
                        // before the first match, so "abcR2@host" gives "abc"; a uid that starts
                        // with one of these, a null uid or a failed split gives "", and such
                        // events share one group.
                        val matcher = Pattern.compile("[_R|@]")
                        matcher.split(eventUid)[0]
                    }.getOrDefault("")
                } ?: ""
            }.forEach { (key, eventList) ->
                val singleEvent = eventList.filter {
                    // Single repeat events go into the group as they are, next to the expanded
                    // copies.
                    it.isSingleRepeatEvent()
                }
                val parseRepeat = mutableListOf<ScheduleEvent>()
                eventList.forEach { event ->
                    var isActive = event.isActive
                    val repeatMeta = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
                    val until = repeatMeta.until
                    val allDay = event.allDay
                    // An empty until means no end bound (0); a timed event's until is read as UTC,
                    // an all-day one in the parser's default zone.
                    val untilMills = if (until.isNullOrEmpty()) {
                        0L
                    } else {
                        RecurrenceIdBuilder().run {
                            parse(until)
                            if (!allDay) {
                                setTimeZone("UTC")
                            }
                            toMillis()
                        }
                    }
                    // Drops an event whose rule is unusable, whose until falls before its first
                    // start (until 5000, start 8000), or whose end precedes its start; an
                    // untilMills of 0 skips the until check.
                    if (!repeatMeta.ruleAvailable() || untilMills > 0L && untilMills < event.eventStartTime) {
                        isActive = false
                    }
                    if (event.eventEndTime < event.eventStartTime) {
                        isActive = false
                    }
                    if (event.eventUid.isNullOrEmpty()) {
                        // Falls back to the guid and changes the event in place, so copies made
                        // from it carry that uid.
                        event.eventUid = event.guid
                    }
                    if (isActive) {
                        parseRepeat.add(event)
                    }
                }
                // The rrule of the active event with the latest start is stamped on every expanded
                // copy in the group.
                val lastEvent = parseRepeat.maxByOrNull { it.eventStartTime }
                val lastRRule = lastEvent?.rrule
                val events = mutableListOf<ScheduleEvent>().apply {
                    addAll(singleEvent)
                    parseRepeat.forEach {
                        val parseRepeatEvent = parseRepeatEvent(it, lastRRule)
                        addAll(parseRepeatEvent)
                    }
                }
                cacheRepeatEvents[key] = events
            }
        }
    }

    private suspend fun parseRepeatEvent(event: ScheduleEvent, lastRRule: String?): List<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        try {
            // Each value returned is the start time of one occurrence of the series.
            val expand = RecurrenceRuleHelper.expand(event, event.eventStartTime, -1L)
            val durationTime = event.eventEndTime - event.eventStartTime
            expand.forEach {
                // Copies keep the original duration: start 1000 and end 4600 with an occurrence at
                // 90000 gives 90000 to 93600.
                val copyEvent = event.copy(eventStartTime = it, eventEndTime = it + durationTime)
                copyEvent.rrule = lastRRule
                result.add(copyEvent)
            }
        } catch (e: Throwable) {
            // On failure, returns the copies added before the error, possibly none.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleEventCacheDataHelper parseRepeatEvent error $e")
            }
        }
        return result
    }

    private suspend fun loadRepeatEvents() {
        try {
            val dataList = mutableListOf<ScheduleEvent>()
            withContext(Dispatchers.IO) {
                val database = accountManager.database.readableDatabase
                val currentAccount = accountManager.userId
                // Selects the rows that carry any repeat marker; use closes the cursor even if
                // reading throws.
                database.rawQuery(
                        "SELECT * FROM event_schedule_table WHERE active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL OR recurrence_id IS NOT NULL)",
                        null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val event = ScheduleEvent.fromCursor(cursor)
                        if (event != null) {
                            if (event.eventUid.isNullOrEmpty()) {
                                event.eventUid = event.guid
                            }
                            // Records the current user's right on the event's share.
                            event.eventRight = dataSource.findAttendeeRight(event.shareId.toString(), currentAccount.toString())
                            // Converted before parsing, so the until checks and range filters
                            // compare local times.
                            ScheduleOperationHelper.convertToLocalTimeZone(event)
                            dataList.add(event)
                        }
                    }
                }
            }
            // Parsing runs on the Default dispatcher after all rows have been read.
            parseEventInternal(dataList)
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleEventCacheDataHelper loadRepeatEvents error $e")
            }
        }
    }

    private suspend fun loadEventsInRange(rangeStartMillis: Long, rangeEndMillis: Long): List<ScheduleEvent> {
        return try {
            val loadEventInRange = mutableListOf<ScheduleEvent>()
            withContext(Dispatchers.Default) {
                cacheRepeatEvents.values.forEach { events ->
                    loadEventInRange.addAll(events.filter {
                        val endTime = it.eventEndTime
                        val startTime = it.eventStartTime
                        if (it.allDay) {
                            // Keeps an occurrence that spans the range start, spans the range end
                            // or lies inside the range, with inclusive bounds; for range 100 to
                            // 200, 50–120 and 150–180 are kept, 10–50 is dropped, and an event
                            // ending exactly at 100 is kept.
                            startTime <= rangeStartMillis && endTime >= rangeStartMillis ||
                                    startTime <= rangeEndMillis && endTime >= rangeEndMillis ||
                                    startTime >= rangeStartMillis &&
                                    endTime <= rangeEndMillis
                        } else {
                            startTime <= rangeStartMillis && endTime >= rangeStartMillis ||
                                    startTime <= rangeEndMillis && endTime >= rangeEndMillis ||
                                    startTime >= rangeStartMillis &&
                                    endTime <= rangeEndMillis
                        }
                    })
                }
                loadEventInRange
            }
        } catch (e: Throwable) {
            // Any failure gives an empty list instead of throwing to the caller.
            emptyList()
        }
    }

    private suspend fun suspendClearCache() = withContext(Dispatchers.Default) {
        clearCache()
    }

    /**
     * Callable as a static method from Java; clears the cache without suspending.
     */
    @JvmStatic
    fun onLogout() {
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleEventCacheDataHelper onLogout ${System.currentTimeMillis()}")
            }
            clearCache()
        } catch (e: Throwable) {
            // logout cleanup must never throw
        }
    }

    suspend fun suspendLoadEvents(rangeStartMillis: Long, rangeEndMillis: Long): List<ScheduleEvent> {
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleEventCacheDataHelper suspendLoadEvents $rangeStartMillis - $rangeEndMillis")
            }
            // A logged-out caller gets an empty list, and the cache is cleared so the next account
            // loads its own events.
            if (isLoggedOut()) {
                suspendClearCache()
                return emptyList()
            }
            return withContext(Dispatchers.Default + crashHandler) {
                // Waits for a pending load or update before reading, up to the limit set in
                // checkLockState.
                checkLockState()
                loadEventsInRange(rangeStartMillis, rangeEndMillis)
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleEventCacheDataHelper suspendLoadEvents error $e")
            }
            return emptyList()
        }
    }

    suspend fun updateEvents(events: List<ScheduleEvent>) {
        try {
            withContext(Dispatchers.Default + crashHandler) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleEventCacheDataHelper updateEvents isUpdating ${events.size}")
                }
                if (isLoggedOut()) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "ScheduleEventCacheDataHelper updateEvents isUserLogout ${events.size}")
                    }
                    suspendClearCache()
                    return@withContext
                }
                // Holding updateMutex runs one update at a time; the loop retries the flag and
                // stops early if the user logs out meanwhile.
                updateMutex.withLock {
                    while (true) {
                        if (isLoggedOut()) {
                            suspendClearCache()
                            break
                        }
                        if (isUpdating.compareAndSet(false, true)) {
                            updateEventInternal(events)
                            // Resetting the flag releases readers waiting in checkLockState; the
                            // catch block resets it too if the update throws.
                            isUpdating.set(false)
                            break
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            isUpdating.set(false)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleEventCacheDataHelper updateEvents error $e")
            }
        }
    }

    private suspend fun updateEventInternal(events: List<ScheduleEvent>) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleEventCacheDataHelper updateEventInternal  ${events.size}")
        }
        // Removes the group of every passed event first, so occurrences of changed or deleted
        // events leave the cache.
        events.forEach {
            val eventUid = it.eventUid
            val key = eventUid?.run {
                runCatching {
                    val matcher = Pattern.compile("[_R|@]")
                    matcher.split(eventUid)[0]
                }.getOrDefault("")
            } ?: ""
            cacheRepeatEvents.remove(key)
        }
        // Only groups that contain a repeat event are rebuilt, by fetching the database rows whose
        // uid matches the key and parsing them again.
        events.filter {
            it.isRepeatEvent()
        }.groupBy {
            val eventUid = it.eventUid
            eventUid?.let {
                runCatching {
                    val matcher = Pattern.compile("[_R|@]")
                    matcher.split(eventUid)[0]
                }.getOrDefault("")
            } ?: ""
        }.keys.forEach { key ->
            val filter = dataSource.findEventByUidLike(key).filter {
                it.isRepeatEvent()
            }
            parseEventInternal(filter)
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleEventCacheDataHelper updateEventInternal  done ${events.size}")
        }
    }

    private suspend fun checkLockState() {
        // Any failure here is swallowed, and the caller goes on to read the cache as it stands.
        runCatching {
            if (isUpdating.get() || loadState.get() != 4) {
                //延迟加载 直到加载完毕,或10s超时
                val current = System.currentTimeMillis()
                loadMutex.withLock {
                    // The loop polls without suspending between checks and exits on logout, after
                    // 10000 ms, or once no update is running and loadState is 4.
                    while (true) {
                        if (isLoggedOut()) {
                            suspendClearCache()
                            break
                        }
                        if (System.currentTimeMillis() - current > 10000) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "ScheduleEventCacheDataHelper checkLockState loop 10S")
                            }
                            break
                        }
                        if (!isUpdating.get()) {
                            if (loadState.get() == 4) {
                                break
                            }
                            // parseEvent loads only from state 0; while the state is 1, the loop
                            // keeps polling until it reaches 4 or times out.
                            parseEvent()
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the uid exactly; expanded copies keep their source uid, so every cached occurrence
     * of that event is returned.
     */
    suspend fun loadEventsByUid(uid: String): List<ScheduleEvent> {
        val dataList = mutableListOf<ScheduleEvent>()
        withContext(Dispatchers.Default + crashHandler) {
            // Called outside any try, but checkLockState swallows its own errors.
            checkLockState()
            cacheRepeatEvents.values.forEach { list ->
                dataList.addAll(list.filter {
                    it.eventUid == uid
                })
            }
        }
        return dataList
    }

}
