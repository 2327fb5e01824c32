/*
 * Stores calendar events, attendees and per-share attendee rights in the current account's SQLite
 * database, and reads them back as ScheduleEvent and ScheduleAttendee objects. Most reads fill an
 * empty eventUid from guid, attach the caller's EventRight through findAttendeeRight and convert
 * times with convertToLocalTimeZone before returning. The sync side works in order:
 * loadDirtyEvents collects local changes, then mergeEventData replaces a share's rows with server
 * data inside one transaction, and mergeAttendeeData upserts attendees and their rights. Recurring
 * events are filtered by getValidRepeatEvents and counted by uid prefix in
 * getValidRepeatEventCount. Nearly every method catches all Throwables and reports failure through
 * an empty result, null, 0 or -1 instead of throwing.
 */
package com.obnevio.task.calendar.helper

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.annotation.WorkerThread
import calendar.util.CalendarUtils
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import com.obnevio.task.calendar.helper.ScheduleOperationHelper as TimeZoneHelper
import java.util.regex.Pattern

class ScheduleEventDbHelper {

    private val scheduleTableName by lazy {
        "event_schedule_table"
    }

    private val attendeeTableName by lazy {
        "event_attendee_table"
    }

    private val relationAttendeeTableName by lazy {
        "event_relation_attendee_table"
    }

    /**
     * Resolved again on every access, so each call works on the database of whichever account is
     * current at that moment.
     */
    private val writableDb: SQLiteDatabase
        get() = AccountUtils.accountManager().account.databaseHelper.writableDatabase

    /** The same database and table, for this helper's extension functions in other files. */
    internal val database: SQLiteDatabase get() = writableDb
    internal val scheduleTable: String get() = scheduleTableName

    // Debug line prefixed with this helper's name
    private inline fun logD(message: () -> String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "ScheduleEventDbHelper " + message())
        }
    }

    // Error line prefixed with this helper's name
    private inline fun logE(message: () -> String) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "ScheduleEventDbHelper " + message())
        }
    }

    @SuppressLint("Range")
    @WorkerThread
    private suspend fun queryEventsByShareId(
        shareId: String?,
        onlyDirty: Boolean
    ): List<ScheduleEvent> {
        if (shareId.isNullOrEmpty()) {
            return emptyList()
        }
        val container = mutableListOf<ScheduleEvent>()
        try {
            withContext(Dispatchers.IO) {
                val cursor = writableDb.query(
                    scheduleTableName, null,
                    "share_id = ? AND dirty = 1", arrayOf(shareId), null, null, null
                )

                cursor.use { cc ->
                    cc ?: return@use
                    val eventRight = findAttendeeRight(shareId, currentAccountId())
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        if (entity.eventUid.isNullOrEmpty()) {
                            entity.eventUid = entity.guid
                        }
                        entity.eventRight = eventRight
                        container.add(entity)
                    }
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        return container
    }

    @SuppressLint("Range")
    private fun queryRepeatEvents(): List<ScheduleEvent> {
        val container = mutableListOf<ScheduleEvent>()
        try {
            val currentAccountId = currentAccountId()
            val cursor = writableDb.rawQuery(
                "SELECT * FROM event_schedule_table WHERE active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL)",
                null
            )
            cursor?.use { cc ->
                while (cc.moveToNext()) {
                    val event = ScheduleEvent.fromCursor(cc) ?: continue
                    if (event.eventUid.isNullOrEmpty()) {
                        event.eventUid = event.guid
                    }
                    event.eventRight =
                        findAttendeeRight(event.shareId.toString(), currentAccountId.toString())
                    TimeZoneHelper.convertToLocalTimeZone(event)
                    container.add(event)
                }
            }
        } catch (e: Throwable) {
            logE { "queryRepeatEvent error ${e.message}" }
            return emptyList()
        }
        return container
    }

    /**
     * 剔除掉脏数据
     */
    private suspend fun getValidRepeatEvents(): List<ScheduleEvent> {
        try {
            return withContext(Dispatchers.IO) {
                val container = mutableListOf<ScheduleEvent>()

                val repeatEvents = queryRepeatEvents()
                val openId = currentAccountId()
                repeatEvents.forEach {
                    if (it.organizerId != openId) {
                        return@forEach
                    }
                    if (it.rrule.isNullOrEmpty() && it.repeatStyle == 0) {
                        return@forEach
                    }
                    val rule = RecurrenceRule.buildRule(it.rrule, it.repeatExtra, it.repeatStyle)
                    val until = RecurrenceRuleHelper.parseTimeMillis(rule.until, it.allDay)
                    // Example: until = 1000 and eventStartTime = 2000 is skipped, because the
                    // series ends before its first occurrence. An until of 0 or less means no end
                    // date and passes this check.
                    if (!rule.ruleAvailable() || until > 0 && until < it.eventStartTime) {
                        return@forEach
                    }
                    val lastOccurrence = RecurrenceRuleHelper.getLastOccurrence(it)
                    if (lastOccurrence == 0L) {
                        return@forEach
                    }
                    // Start of the current day, computed in UTC for all-day events so that it
                    // lines up with their stored times.
                    val today = DateTimeUtils.startOfDay(isUtc = it.allDay)
                    // A last occurrence from 1 up to just before the start of today means the
                    // series is already over. Values of today or later are kept.
                    if (lastOccurrence in 1 until today) {
                        return@forEach
                    }
                    if (it.eventUid.isNullOrEmpty()) {
                        it.eventUid = it.guid
                    }
                    container.add(it)
                }

                logD { "getValidRepeatEvents: ${container.size}" }

                container
            }
        } catch (e: Throwable) {
            logE { "getValidRepeatEvents error ${e.message}" }
            return emptyList()
        }
    }

    @WorkerThread
    private fun beginTransaction() {
        try {
            writableDb.beginTransaction()
        } catch (e: Throwable) {
            // ignored
        }
    }

    @WorkerThread
    private fun setTransactionSuccessful() {
        try {
            writableDb.setTransactionSuccessful()
        } catch (e: Throwable) {
            // ignored
        }
    }

    @WorkerThread
    private fun endTransaction() {
        try {
            writableDb.endTransaction()
        } catch (e: Throwable) {
            // ignored
        }
    }

    @SuppressLint("Range")
    @WorkerThread
    fun insertAttendee(attendee: ScheduleAttendee): Int {
        try {
            if (attendee.attendeeId.isNullOrEmpty()) {
                return -1
            }
            var row = writableDb.update(
                attendeeTableName,
                attendee.toContentValues(),
                "attendee_id = ? ",
                arrayOf(attendee.attendeeId.toString())
            )
            if (row <= 0) {
                row = writableDb.insert(attendeeTableName, null, attendee.toContentValues()).toInt()
            }
            logD { "insertAttendee row = $row" }
            return row
        } catch (e: Throwable) {
            logE { "insertAttendee error ${e.message}" }
        }
        return -1
    }

    @SuppressLint("Range")
    @WorkerThread
    fun findAttendeeRight(eventShareId: String?, uid: String): EventRight {
        try {
            writableDb.rawQuery(
                "SELECT event_relation_attendee_table.*,event_attendee_table.* FROM event_relation_attendee_table " +
                        "INNER JOIN event_attendee_table ON event_relation_attendee_table.attendee_id = event_attendee_table.attendee_id " +
                        "WHERE event_share_id = ? " +
                        " AND event_relation_attendee_table.attendee_id = ? ",
                arrayOf(eventShareId, uid)
            ).use { cc ->
                if (cc?.moveToNext() == true) {
                    return ScheduleAttendee.fromCursor(cc)?.eventRight ?: EventRight.EDIT_AND_SHARE
                }
            }
        } catch (e: Throwable) {
            logE { "findAttendee error ${e.message} eventShareId = $eventShareId  uid=$uid " }
        }
        return EventRight.EDIT_AND_SHARE
    }

    @SuppressLint("Range")
    @WorkerThread
    fun findAttendees(eventShareId: String?): List<ScheduleAttendee> {
        val container = mutableListOf<ScheduleAttendee>()
        try {
            writableDb.rawQuery(
                "SELECT event_relation_attendee_table.*,event_attendee_table.* FROM event_relation_attendee_table " +
                        "INNER JOIN event_attendee_table ON event_relation_attendee_table.attendee_id = event_attendee_table.attendee_id " +
                        "WHERE event_share_id = ? ",
                arrayOf(eventShareId)
            ).use { cc ->
                while (cc?.moveToNext() == true) {
                    val entity = ScheduleAttendee.fromCursor(cc) ?: continue
                    container.add(entity)
                }
            }
        } catch (e: Throwable) {
            logE { "findAttendees error ${e.message} eventShareId = $eventShareId " }
            return emptyList()
        }
        return container
    }

    @WorkerThread
    fun updateOrInsertAttendeeRight(
        right: EventRight, eventShareId: String,
        attendeeId: String
    ): Int {
        try {
            val values = ContentValues()
            values.put("attendee_right", right.value)
            values.put("event_share_id", eventShareId)
            values.put("attendee_id", attendeeId)
            var row = writableDb.update(
                relationAttendeeTableName,
                values,
                "event_share_id = ? AND attendee_id = ?",
                arrayOf(eventShareId, attendeeId)
            )
            if (row <= 0) {
                row = writableDb.insert(relationAttendeeTableName, null, values).toInt()
                logD { "updateOrInsertAttendeeRight insert row = $row" }
            }
            return row
        } catch (e: Throwable) {
            // ignored
        }
        return 0
    }

    @WorkerThread
    @SuppressLint("Range")
    fun updateOrInsertEvent(event: ScheduleEvent): Long {
        var id = -1L
        try {
            if (event.eventUid.isNullOrEmpty()) {
                event.eventUid = event.guid
            }
            id = writableDb.update(
                scheduleTableName,
                event.toContentValues(),
                "guid = ? AND client_update_time <= ?",
                arrayOf(event.guid.toString(), event.clientUpdateTime.toString())
            ).toLong()
        } catch (e: Throwable) {
            logE { "insertEvent error ${e.message}" }
        }
        // Reached both when no row matched or the update was stale and when the update threw.
        if (id <= 0) {
            id = insertEvent(event)
        }
        logD { "updateOrInsertEvent $id" }
        return id
    }

    @SuppressLint("Range")
    @WorkerThread
    private fun insertEvent(entity: ScheduleEvent): Long {
        try {
            if (entity.eventUid.isNullOrEmpty()) {
                entity.eventUid = entity.guid
            }
            return writableDb.insert(scheduleTableName, null, entity.toContentValues())
        } catch (e: Throwable) {
            logE { "insertEvent error ${e.message}" }
        }
        return -1
    }

    @WorkerThread
    fun deleteEvent(guid: String): Int {
        try {
            return writableDb.delete(scheduleTableName, "guid = ? ", arrayOf(guid))
        } catch (e: Throwable) {
            logE { "deleteEvent error ${e.message}" }
        }
        return -1
    }

    @WorkerThread
    fun deleteAttendee(eventShareId: String?, attendeeId: String): Int {
        try {
            val row = writableDb.delete(
                relationAttendeeTableName, "event_share_id = ? AND attendee_id = ?",
                arrayOf(eventShareId, attendeeId)
            )
            return row
        } catch (e: Throwable) {
            // ignored
        }
        return 0
    }

    @WorkerThread
    fun deleteEventByShareId(shareId: String, alsoDeleteAttendee: Boolean): Int {
        try {
            logD { "deleteEventByShareId $shareId" }
            if (shareId.isEmpty()) {
                return -1
            }
            val row = writableDb.delete(scheduleTableName, "share_id = ? ", arrayOf(shareId))
            if (row > 0 && alsoDeleteAttendee) {
                deleteAttendees(shareId)
            }
            return row
        } catch (e: Throwable) {
            logE { "deleteEventByShareId error ${e.message}" }
        }
        return -1
    }

    @WorkerThread
    fun deleteAttendees(eventShareId: String?): Int {
        try {
            val row =
                writableDb.delete(relationAttendeeTableName, "event_share_id = ? ", arrayOf(eventShareId))
            logD { "deleteAttendees result = $row" }
            return row
        } catch (e: Throwable) {
            logE { "deleteAttendees error ${e.message}" }
        }
        return -1
    }

    @WorkerThread
    suspend fun loadDirtyEvents(): List<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        try {
            withContext(Dispatchers.IO) {
                val cursor = writableDb.rawQuery(
                    "SELECT DISTINCT share_id FROM  event_schedule_table WHERE dirty = 1 ",
                    null
                )
                cursor?.use { cc ->
                    while (cc.moveToNext()) {
                        val shareId = cc.getString(0) ?: ""
                        logD { "loadDirtyEvents shareId = $shareId" }
                        result.addAll(queryEventsByShareId(shareId, true))
                    }
                }
            }
        } catch (e: Throwable) {
            logE { "loadDirtyEvents error ${e.message}" }
        }
        return result
    }

    @WorkerThread
    suspend fun findEventByUidLike(uid: String?): List<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        var clearUid = ""
        if (uid.isNullOrEmpty()) {
            return result
        } else {
            try {
                // The character class splits at the first '_', 'R', '|' or '@'. For example,
                // "abc_1" gives "abc". A uid that starts with one of those characters gives an
                // empty prefix and so an empty result.
                clearUid = Pattern.compile("[_R|@]").split(uid)[0]
            } catch (e: Throwable) {
                // ignored
            }
        }
        if (clearUid.isEmpty()) {
            return result
        }
        try {
            withContext(Dispatchers.IO) {
                val cursor = writableDb.query(
                    scheduleTableName, null,
                    "event_uid like ? ", arrayOf("${clearUid}%"), null, null, null
                )

                cursor.use { cc ->
                    cc ?: return@use
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        result.add(entity)
                    }
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        return result
    }

    @SuppressLint("Range")
    @WorkerThread
    suspend fun findRepeatEventByUid(uid: String?): ScheduleEvent? {
        if (uid.isNullOrEmpty()) {
            return null
        }
        try {
            return withContext(Dispatchers.IO) {
                val cursor = writableDb.rawQuery(
                    "SELECT * FROM $scheduleTableName WHERE event_uid like ? AND active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL) limit 1",
                    arrayOf("${uid}%")
                )
                var result: ScheduleEvent? = null
                cursor?.use { cc ->
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        if (entity.eventUid.isNullOrEmpty()) {
                            entity.eventUid = entity.guid
                        }
                        TimeZoneHelper.convertToLocalTimeZone(entity)
                        result = entity
                    }
                }
                result
            }
        } catch (e: Throwable) {
            // ignored
        }
        return null
    }

    @SuppressLint("Range")
    @WorkerThread
    suspend fun findRepeatEventByUidLike(uid: String?): MutableList<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        if (uid.isNullOrEmpty()) {
            return result
        }
        try {
            withContext(Dispatchers.IO) {
                val cursor = writableDb.rawQuery(
                    "SELECT * FROM $scheduleTableName WHERE event_uid like ? AND active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL)",
                    arrayOf("${uid}%")
                )
                cursor?.use { cc ->
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        if (entity.eventUid.isNullOrEmpty()) {
                            entity.eventUid = entity.guid
                        }
                        TimeZoneHelper.convertToLocalTimeZone(entity)
                        result.add(entity)
                    }
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        logD { "findAllRepeatEventByUid done ${result.size}" }
        return result
    }

    @SuppressLint("Range")
    @WorkerThread
    suspend fun getLocalUpdateTimeByShareId(eventShareId: String): Long {
        var updateTime: Long = 0
        try {
            withContext(Dispatchers.IO) {
                writableDb.rawQuery(
                    "SELECT client_update_time FROM $scheduleTableName WHERE share_id = ? ORDER BY client_update_time DESC",
                    arrayOf(eventShareId)
                ).use { cc ->
                    if (cc?.moveToFirst() == true) {
                        updateTime =
                            cc.getLong(cc.getColumnIndex("client_update_time"))
                    }
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        return updateTime
    }

    @WorkerThread
    fun findEventByGuid(guid: String): ScheduleEvent? {
        if (guid.isEmpty()) {
            return null
        }
        val database = writableDb
        var result: ScheduleEvent? = null
        val accountId = currentAccountId()
        try {
            val cursor = database.rawQuery(
                "SELECT * FROM event_schedule_table WHERE guid = ? AND active = 0",
                arrayOf(guid)
            )
            cursor?.use { cc ->
                while (cc.moveToNext()) {
                    val entity = ScheduleEvent.fromCursor(cc) ?: continue
                    if (entity.eventUid.isNullOrEmpty()) {
                        entity.eventUid = entity.guid
                    }
                    TimeZoneHelper.convertToLocalTimeZone(entity)
                    entity.eventRight =
                        findAttendeeRight(entity.shareId.toString(), accountId.toString())
                    if (!entity.relateNoteGuid.isNullOrEmpty()) {
                        entity.relateNoteTitle = AccountUtils.accountManager().account
                            .noteHelper().getNoteTitle(entity.relateNoteGuid, false)
                    }
                    result = entity
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        return result
    }

    @SuppressLint("Range")
    @WorkerThread
    suspend fun loadEventFromDB(start: Long, end: Long): List<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        try {
//            step 1 加上本地数据
            result.addAll(
                ScheduleEventCacheDataHelper.suspendLoadEvents(start, end)
            )

//            step 2 加上存本地的日程
            result.addAll(withContext(Dispatchers.IO) {
                val events = mutableListOf<ScheduleEvent>()
                val accountId = currentAccountId()
                writableDb.rawQuery(
                    "SELECT * FROM event_schedule_table WHERE active = 0 AND repeat_style = 0 AND rrule IS NULL",
                    null
                )?.use { cc ->
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        // The range is inclusive and is checked against the stored start time,
                        // before convertToLocalTimeZone runs. For example, with start = 100 and
                        // end = 200, an event starting at 200 is kept and one at 201 is skipped.
                        if (entity.eventStartTime !in start..end) {
                            continue
                        }
                        if (entity.eventUid.isNullOrEmpty()) {
                            entity.eventUid = entity.guid
                        }
                        entity.eventRight = findAttendeeRight(entity.shareId.toString(), accountId)
                        TimeZoneHelper.convertToLocalTimeZone(entity)
                        events.add(entity)
                    }
                }
                events
            })

//            step 3 加上系统日历的日程
            val ctx = Evernote.getAppContext()
            if (CalendarUtils.isSystemCalendarSubscribed(ctx)) {
                result.addAll(withContext(Dispatchers.IO) {
                    loadSystemCalendarEvent(start, end, ctx)
                })
            }
        } catch (e: Throwable) {
            logE { "loadDayEventFromDB error ${e.message}" }
            return emptyList()
        }
        return result
    }

    @SuppressLint("Range")
    @WorkerThread
    suspend fun loadReminderEvent(): MutableList<ScheduleEvent> {
        val result = mutableListOf<ScheduleEvent>()
        try {
            withContext(Dispatchers.IO) {
                val cursor = writableDb.rawQuery(
                    "SELECT * FROM  event_schedule_table WHERE active = 0 AND reminder_type != 0",
                    null
                )

                cursor?.use { cc ->
                    while (cc.moveToNext()) {
                        val entity = ScheduleEvent.fromCursor(cc) ?: continue
                        TimeZoneHelper.convertToLocalTimeZone(entity)
                        result.add(entity)
                    }
                }
            }
        } catch (e: Throwable) {
            // ignored
        }
        return result
    }

    /**
     * 本地数据 - 以服务器为准
     */
    suspend fun mergeEventData(
        shareId: String,
        data: List<ScheduleEvent>,
        fromPull: Boolean
    ): Boolean {
        try {
            val merged = withContext(Dispatchers.IO) {
                beginTransaction()
                var inserted = true
//                 最新更新时间戳
                val serverMaxUpdateTime = data.map {
                    // Each server event counts its clientUpdateTime, or its syncTime when
                    // clientUpdateTime is 0 or less. For example, one event at (0, 500) and one at
                    // (700, 0) give 700. An empty list gives 0.
                    if (it.clientUpdateTime > 0) it.clientUpdateTime else it.syncTime
                }.maxOrNull() ?: 0L
                val localUpdateTime = getLocalUpdateTimeByShareId(shareId)
                logD { "mergeEventData $fromPull - $localUpdateTime - $serverMaxUpdateTime" }
                // Local data only wins for pulls. For example, local 800 against server 700 with
                // fromPull keeps the local rows. Any non-pull merge always overwrites.
                if (localUpdateTime > serverMaxUpdateTime && fromPull) {
                    logD { "mergeEventData 保留本地" }
                } else {
//                    使用服务端数据进行覆盖
                    deleteEventByShareId(shareId, false)
                    data.forEach { event ->
                        if (event.isActive) {
                            event.clientUpdateTime = serverMaxUpdateTime
                            if (event.syncTime <= 0) {
                                event.syncTime = serverMaxUpdateTime
                            }
                            event.setDirty(false)
                            if (insertEvent(event) < 0) {
                                inserted = false
                            }
                        }
                    }
                }
                // On any exception or failed insert the transaction ends without being marked
                // successful, so the delete and the inserts are rolled back together.
                if (inserted) {
                    setTransactionSuccessful()
                }
                endTransaction()
                inserted
            }
            if (!merged) {
                logE { "mergeEventData insert failed" }
                return false
            }
        } catch (e: Throwable) {
            // Closes the transaction opened inside the IO block when something throws before its
            // own endTransaction call runs.
            endTransaction()
            logE { "mergeEventData error ${e.message}" }
            return false
        }
        return true
    }

    /**
     * For each share with a non-empty id, upserts every attendee row and its right for that share.
     * The success count is only logged, and the transaction is marked successful whatever the
     * individual results.
     */
    suspend fun mergeAttendeeData(attendeeDataList: List<ScheduleShareEntity>) {
        try {
            withContext(Dispatchers.IO) {
                beginTransaction()

                attendeeDataList.forEach {
                    val attendees = it.attendees
                    if (it.shareId.isNullOrEmpty()) {
                        return@forEach
                    }
                    val eventShareId = it.shareId.toString()
                    var insertAttendeeSuc = 0

                    attendees.forEach { attendee ->
                        val suc1 = insertAttendee(attendee) > 0
                        val suc2 = updateOrInsertAttendeeRight(
                            attendee.eventRight,
                            eventShareId, attendee.attendeeId
                        ) > 0

                        // An attendee counts as a success when either write reported a positive
                        // result.
                        if (suc1 || suc2) {
                            insertAttendeeSuc++
                        }
                    }
                    logD { "insertAttendees result = $insertAttendeeSuc" }
                }
                setTransactionSuccessful()
                endTransaction()
            }
        } catch (e: Throwable) {
            endTransaction()
            logE { "mergeEventData error ${e.message}" }
        }
    }

    @WorkerThread
    suspend fun updateClientUpdateTimeByShareId(shareId: String, clientUpdateTime: Long) {
        try {
            withContext(Dispatchers.IO) {
                val values = ContentValues()
                values.put("client_update_time", clientUpdateTime)
                writableDb.update(scheduleTableName, values, "share_id = ? ", arrayOf(shareId))
            }
        } catch (e: Throwable) {
            // ignored
        }
    }

    /**
     * Returns the current account's userId as text, or an empty string when the account cannot be
     * read. An empty id makes organizer and attendee checks match nothing.
     */
    fun currentAccountId(): String {
        return try {
            AccountUtils.accountManager().account.userId.toString()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Counts distinct recurring series among the valid repeat events. Events are grouped by the
     * prefix of eventUid before the first '_', 'R', '|' or '@'. For example, "abc_1" and "abc@x"
     * both fall in group "abc" and count once. Events with an empty uid share the "" group, and
     * the count is 0 on error.
     */
    suspend fun getValidRepeatEventCount(): Int {
        val groupByUid = mutableMapOf<String, MutableList<ScheduleEvent>>()

        try {
            getValidRepeatEvents().takeIf { it.isNotEmpty() }?.forEach {
                if (it.eventUid.isNullOrEmpty()) {
                    it.eventUid = it.guid
                }
                val clearUid = it.eventUid?.takeIf { uid -> uid.isNotEmpty() }?.run {
                    try {
                        Pattern.compile("[_R|@]").split(this)[0]
                    } catch (e: Throwable) {
                        ""
                    }
                } ?: ""
                groupByUid.getOrPut(clearUid) { mutableListOf() }.add(it)
            }
            val count = groupByUid.keys.size
            logD { "getValidRepeatEventCount count $count" }
            return count
        } catch (e: Throwable) {
            logE { "getValidRepeatEventCount error ${e.message}" }
        }
        return 0
    }
}
