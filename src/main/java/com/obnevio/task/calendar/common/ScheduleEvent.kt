/*
 * Holds one calendar schedule entry and converts it between three forms: database rows (read with
 * fromCursor, written with toContentValues), Gson JSON (through the SerializedName keys), and
 * Android Parcels (writeToParcel paired with CREATOR). The IEventCategory overrides expose the
 * event's own fields under the shared names. The two database methods must agree on column names
 * and encodings, and the two Parcel methods must agree on field order. The remaining helpers sort
 * events into plain, repeating and single-occurrence cases and read skip flags from the
 * repeatExtra JSON.
 */
package com.obnevio.task.calendar.common

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import logging3.Timber as Logger
import org.json.JSONObject
import com.google.gson.annotations.SerializedName as JsonKey
import java.util.Calendar

@Keep
data class ScheduleEvent(
    @JsonKey("guid") var guid: String = "",
    @JsonKey("title") var title: String? = null,
    @JsonKey("description") var description: String? = null,
    @JsonKey("calendarName") var calendarName: String? = null,
    @JsonKey("calendarId") var calendarId: String? = null,
    @JsonKey("allDay") var allDay: Boolean = false,
    @JsonKey("isActive") var isActive: Boolean = true,
    @JsonKey("createTime") var createTime: Long = 0,  //毫秒时间戳
    @JsonKey("eventStartTime") var eventStartTime: Long = 0,  //毫秒时间戳
    @JsonKey("eventEndTime") var eventEndTime: Long = 0,  //毫秒时间戳
    @JsonKey("reminderTime") var reminderTime: Long = 0,
    @JsonKey("reminderType") var reminderType: Int = 0,  //0 不提醒
    @JsonKey("clientUpdateTime") var clientUpdateTime: Long = 0,  //上一次本地上传最新的更新时间（毫秒时间戳）
    @JsonKey("syncTime") var syncTime: Long = 0,
    @JsonKey("rrule") var rrule: String? = null,
    @JsonKey("rdate") var rdate: String? = null,
    @JsonKey("exdate") var exdate: String? = null,
    @JsonKey("exrule") var exrule: String? = null,
    @JsonKey("timeZone") var timeZone: String? = null,
    @JsonKey("repeatStyle") var repeatStyle: Int = 0,  //0:不重复, 1:自定义
    @JsonKey("repeatExtra") var repeatExtra: String? = null, // {"skipHolidays":true,"skipWeekends":false}
    @JsonKey("organizer") var organizer: String? = null,
    @JsonKey("userId") var organizerId: String = "",
    @JsonKey("sharedId") var shareId: String? = null,
    @JsonKey("agendaUid") var eventUid: String? = null,
    @JsonKey("recurrenceId") var recurrenceId: String? = null, //重复日程的 recurrenceId
    @JsonKey("relateNoteGuid") var relateNoteGuid: String? = null, //关联的笔记 guid
    @Transient var relateNoteTitle: String? = null, //仅本地展示用，不持久化
    @Transient var eventRight: EventRight = EventRight.EDIT_AND_SHARE, // 日程权限，不用存储
    @Transient @ScheduleConstant.DataState var dirty: Int = 0,
    @Transient var duration: String? = null,
    @Transient var systemEvent: Boolean = false,
    @Transient var displayColor: Int = 0 //仅本地展示用，不持久化
) : IEventCategory(), Parcelable {
    override val endTime: Long
        get() = eventEndTime

    override val startTime: Long
        get() = eventStartTime

    override val iCreateTime: Long
        get() = createTime
    override val iFinishTime: Long
        get() = eventEndTime
    override val iGuid: String
        get() = guid
    // A null title becomes an empty string, so callers of the shared interface never receive null.
    override val iTitle: String
        get() = this.title ?: ""
    override val type: Int
        get() = 1

    companion object {

        /**
         * Every column is looked up by name, so column order does not matter, but the names must
         * match those written by toContentValues, including the mixed-case "repeat_Extra". Any
         * exception while reading a column or building the object is caught, optionally logged,
         * and turned into a null result, so callers must handle null rather than an exception.
         * Transient fields other than dirty keep their constructor defaults.
         */
        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): ScheduleEvent? {
            try {
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val description =
                    cursor.getString(cursor.getColumnIndex("description"))
                // A stored 1 means all-day, and any other value means not all-day, which mirrors
                // the 1/0 that toContentValues writes.
                val allDay = cursor.getInt(cursor.getColumnIndex("all_day")) == 1
                val createTime =
                    cursor.getLong(cursor.getColumnIndex("create_time"))
                val eventStartTime =
                    cursor.getLong(cursor.getColumnIndex("event_start_time"))
                val eventEndTime =
                    cursor.getLong(cursor.getColumnIndex("event_end_time"))
                // The "active" column is inverted: 0 means active, so a row holding 0 yields
                // isActive = true. toContentValues writes the same inverted value, and any change
                // must be made on both sides.
                val isActive = cursor.getInt(cursor.getColumnIndex("active")) == 0
                val syncTime = cursor.getLong(cursor.getColumnIndex("sync_time"))
                val calendarId =
                    cursor.getString(cursor.getColumnIndex("calendar_id"))
                val calendarName =
                    cursor.getString(cursor.getColumnIndex("calendar_name"))
                val reminderTime =
                    cursor.getLong(cursor.getColumnIndex("reminder_time"))
                val reminderType =
                    cursor.getInt(cursor.getColumnIndex("reminder_type"))
                val timeZone = cursor.getString(cursor.getColumnIndex("time_zone"))
                val rrule = cursor.getString(cursor.getColumnIndex("rrule"))
                val rdate = cursor.getString(cursor.getColumnIndex("rdate"))
                val exRule = cursor.getString(cursor.getColumnIndex("ex_rule"))
                val exDate = cursor.getString(cursor.getColumnIndex("ex_date"))
                val clientUpdateTime =
                    cursor.getLong(cursor.getColumnIndex("client_update_time"))
                val organizer = cursor.getString(cursor.getColumnIndex("organizer"))
                val organizerId =
                    cursor.getString(cursor.getColumnIndex("organizer_id"))
                val repeatExtra =
                    cursor.getString(cursor.getColumnIndex("repeat_Extra"))
                val repeatStyle =
                    cursor.getInt(cursor.getColumnIndex("repeat_style"))
                val shareId = cursor.getString(cursor.getColumnIndex("share_id"))
                val eventUid = cursor.getString(cursor.getColumnIndex("event_uid"))
                val recurrenceId =
                    cursor.getString(cursor.getColumnIndex("recurrence_id"))
                val dirty = cursor.getInt(cursor.getColumnIndex("dirty"))
                val relateNoteGuid =
                    cursor.getString(cursor.getColumnIndex("relate_note_guid"))
                return ScheduleEvent(
                    guid = guid,
                    title = title,
                    description = description,
                    allDay = allDay,
                    createTime = createTime,
                    eventStartTime = eventStartTime,
                    eventEndTime = eventEndTime,
                    isActive = isActive,
                    syncTime = syncTime,
                    calendarId = calendarId,
                    calendarName = calendarName,
                    reminderTime = reminderTime,
                    reminderType = reminderType,
                    timeZone = timeZone,
                    rrule = rrule,
                    rdate = rdate,
                    exrule = exRule,
                    exdate = exDate,
                    clientUpdateTime = clientUpdateTime,
                    organizer = organizer,
                    organizerId = organizerId,
                    repeatExtra = repeatExtra,
                    repeatStyle = repeatStyle,
                    shareId = shareId,
                    eventUid = eventUid,
                    recurrenceId = recurrenceId,
                    dirty = dirty,
                    relateNoteGuid = relateNoteGuid
                )
            } catch (e: Throwable) {
                // The message is built and logged only when level 3 is loggable, so nothing is
                // formatted when that level is off.
                if (Logger.isLoggable(3, null)) {
                    val sb = StringBuilder("ScheduleEvent ")
                    sb.append("fromCursor error ${e.message} ")
                    Logger.log(3, null, null, sb.toString())
                }
                return null
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and any reordering or added
         * field must change both. Booleans come back as nonzero ints, and eventRight reads its own
         * segment from the middle of the stream between relateNoteTitle and dirty.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleEvent> = object :
            Parcelable.Creator<ScheduleEvent> {

            override fun createFromParcel(source: Parcel): ScheduleEvent = ScheduleEvent(
                guid = source.readString()!!,
                title = source.readString(),
                description = source.readString(),
                calendarName = source.readString(),
                calendarId = source.readString(),
                allDay = source.readInt() != 0,
                isActive = source.readInt() != 0,
                createTime = source.readLong(),
                eventStartTime = source.readLong(),
                eventEndTime = source.readLong(),
                reminderTime = source.readLong(),
                reminderType = source.readInt(),
                clientUpdateTime = source.readLong(),
                syncTime = source.readLong(),
                rrule = source.readString(),
                rdate = source.readString(),
                exdate = source.readString(),
                exrule = source.readString(),
                timeZone = source.readString(),
                repeatStyle = source.readInt(),
                repeatExtra = source.readString(),
                organizer = source.readString(),
                organizerId = source.readString()!!,
                shareId = source.readString(),
                eventUid = source.readString(),
                recurrenceId = source.readString(),
                relateNoteGuid = source.readString(),
                relateNoteTitle = source.readString(),
                eventRight = EventRight.CREATOR.createFromParcel(source),
                dirty = source.readInt(),
                duration = source.readString(),
                systemEvent = source.readInt() != 0,
                displayColor = source.readInt()
            )

            override fun newArray(size: Int): Array<ScheduleEvent?> =
                arrayOfNulls(size)
        }
    }

    // Any nonzero reminderType counts as a reminder, including negative values.
    fun hasReminder() = reminderType != 0

    override fun describeContents(): Int = 0

    override val isAllDay: Boolean
        get() = allDay

    // The event counts as finished once the current time has reached both its end and its start.
    // For example, start = 1000, end = 2000 and now = 1500 gives false, while now = 2000 gives
    // true.
    override val isFinished: Boolean
        get() = System.currentTimeMillis()
            .let { it >= eventEndTime && it >= eventStartTime }

    // Uses the device's default time zone through Calendar.getInstance(), not the event's timeZone
    // field. Taking one millisecond off the end makes an event ending exactly at midnight still
    // count as one day. For example, 10:00 to next-day 00:00 gives a last instant of 23:59:59.999,
    // so both truncate to the same midnight and the result is true.
    override fun inOneDay(): Boolean {
        // If the end equals the start and the start is at midnight, this value falls on the
        // previous day and the method returns false.
        val eventLastTime = eventEndTime - 1
        // 开始时间和结束前一毫秒各自取当天零点比较
        val calendar = Calendar.getInstance()
        // Truncates the start to 00:00:00.000 of its day. The same Calendar is then reused for the
        // last instant, so all four fields must be reset again below.
        calendar.timeInMillis = eventStartTime
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.timeInMillis
        calendar.timeInMillis = eventLastTime
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val end = calendar.timeInMillis
        val result = end - start
        return result == 0L
    }

    // Only rrule and recurrenceId are checked here, while isRepeatEvent also checks repeatStyle.
    // An event with repeatStyle = 1 and no rrule or recurrenceId therefore satisfies both this
    // method and isRepeatEvent.
    fun isNormalEvent(): Boolean {
        return rrule.isNullOrEmpty() && recurrenceId.isNullOrEmpty()
    }

    fun isRepeatEvent(): Boolean {
        // True for a rule-based series, for any nonzero repeatStyle, and for a single occurrence
        // carrying a recurrenceId.
        return !rrule.isNullOrEmpty() || repeatStyle != 0 || !recurrenceId.isNullOrEmpty()
    }

    fun isSingleRepeatEvent(): Boolean {
        // A non-empty recurrenceId marks one occurrence of a repeating series. Such an event is
        // also a repeat event but never a normal one.
        return !recurrenceId.isNullOrEmpty()
    }

    /**
     * 是否工作日去除假期
     */
    fun skipHolidays(): Boolean {
        // A null or empty repeatExtra returns early, before any JSON parsing.
        if (repeatExtra.isNullOrEmpty()) {
            return false
        }
        // Malformed JSON throws inside runCatching and yields false. A missing or non-boolean
        // "skipHolidays" key also yields false through optBoolean's default.
        return kotlin.runCatching {
            val root = JSONObject(repeatExtra)
            root.optBoolean("skipHolidays", false)
        }.getOrDefault(false)
    }

    /**
     * 是否工作日去除周末
     */
    fun skipWeekends(): Boolean {
        if (repeatExtra.isNullOrEmpty()) {
            return false
        }
        // Same handling as skipHolidays: malformed JSON, or a missing or non-boolean
        // "skipWeekends" key, yields false.
        return kotlin.runCatching {
            val root = JSONObject(repeatExtra)
            root.optBoolean("skipWeekends", false)
        }.getOrDefault(false)
    }

    // Builds the column map for an insert or update. Nullable strings that are null or empty are
    // written as explicit NULL, so an empty string never reaches the database. Numeric fields
    // guarded by a condition are simply left out when they fail it, so an update keeps the
    // existing column value for them.
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        // An empty guid adds no "guid" entry at all, unlike the other strings, which become NULL.
        if (guid.isNotEmpty()) {
            contentValues.put("guid", guid)
        }
        if (title.isNullOrEmpty()) {
            contentValues.putNull("title")
        } else {
            contentValues.put("title", title)
        }
        if (description.isNullOrEmpty()) {
            contentValues.putNull("description")
        } else {
            contentValues.put("description", description)
        }
        if (calendarId.isNullOrEmpty()) {
            contentValues.putNull("calendar_id")
        } else {
            contentValues.put("calendar_id", calendarId)
        }
        if (calendarName.isNullOrEmpty()) {
            contentValues.putNull("calendar_name")
        } else {
            contentValues.put("calendar_name", calendarName)
        }
        contentValues.put(
            "all_day",
            if (allDay) {
                1
            } else {
                0
            }
        )
        // The three timestamps are written only when positive. An event with eventStartTime = 0
        // therefore leaves event_start_time unchanged on update.
        if (createTime > 0) {
            contentValues.put("create_time", createTime)
        }
        if (eventStartTime > 0) {
            contentValues.put("event_start_time", eventStartTime)
        }
        if (eventEndTime > 0) {
            contentValues.put("event_end_time", eventEndTime)
        }
        // Inverted encoding matching fromCursor: active is stored as 0 and inactive as 1.
        contentValues.put("active", if (isActive) 0 else 1)
        // sync_time and dirty are always written, even when zero, so saving an event with syncTime
        // = 0 resets the stored value.
        contentValues.put("sync_time", syncTime)
        contentValues.put("dirty", dirty)
        if (clientUpdateTime > 0) {
            contentValues.put("client_update_time", clientUpdateTime)
        }
        // Unlike the timestamps, zero passes this check. Only negative reminder values are left
        // out, so reminderTime = 0 with reminderType = 0 is stored as "no reminder".
        if (reminderTime > -1) {
            contentValues.put("reminder_time", reminderTime)
        }
        if (reminderType > -1) {
            contentValues.put("reminder_type", reminderType)
        }
        if (rrule.isNullOrEmpty()) {
            contentValues.putNull("rrule")
        } else {
            contentValues.put("rrule", rrule)
        }
        if (exrule.isNullOrEmpty()) {
            contentValues.putNull("ex_rule")
        } else {
            contentValues.put("ex_rule", exrule)
        }
        if (exdate.isNullOrEmpty()) {
            contentValues.putNull("ex_date")
        } else {
            contentValues.put("ex_date", exdate)
        }
        if (rdate.isNullOrEmpty()) {
            contentValues.putNull("rdate")
        } else {
            contentValues.put("rdate", rdate)
        }
        if (timeZone.isNullOrEmpty()) {
            contentValues.putNull("time_zone")
        } else {
            contentValues.put("time_zone", timeZone)
        }
        // Only a negative repeatStyle is left out, and 0 is written.
        if (repeatStyle >= 0) {
            contentValues.put("repeat_style", repeatStyle)
        }
        if (repeatExtra.isNullOrEmpty()) {
            contentValues.putNull("repeat_Extra")
        } else {
            contentValues.put("repeat_Extra", repeatExtra)
        }
        if (organizer.isNullOrEmpty()) {
            contentValues.putNull("organizer")
        } else {
            contentValues.put("organizer", organizer)
        }
        // organizerId is non-null, so only emptiness is checked, and an empty id is stored as
        // NULL.
        if (organizerId.isEmpty()) {
            contentValues.putNull("organizer_id")
        } else {
            contentValues.put("organizer_id", organizerId)
        }
        if (eventUid.isNullOrEmpty()) {
            contentValues.putNull("event_uid")
        } else {
            contentValues.put("event_uid", eventUid)
        }
        if (shareId.isNullOrEmpty()) {
            contentValues.putNull("share_id")
        } else {
            contentValues.put("share_id", shareId)
        }
        if (recurrenceId.isNullOrEmpty()) {
            contentValues.putNull("recurrence_id")
        } else {
            contentValues.put("recurrence_id", recurrenceId)
        }
        if (relateNoteGuid.isNullOrEmpty()) {
            contentValues.putNull("relate_note_guid")
        } else {
            contentValues.put("relate_note_guid", relateNoteGuid)
        }
        return contentValues
    }

    // Only the value 1 counts as dirty, so any other DataState value reads as clean here.
    fun isDirty(): Boolean = dirty == 1

    // Collapses the flag to 1 or 0, overwriting any other state value held in dirty.
    fun setDirty(isDirty: Boolean) {
        if (isDirty) {
            dirty = 1
        } else {
            dirty = 0
        }
    }

    /**
     * 本地日程，数据未同步到服务器
     */
    fun isLocalData() = syncTime <= 0

    // The write order defines the Parcel layout that CREATOR.createFromParcel reads back. Booleans
    // are written as 1/0. isActive uses 1 for active here, the opposite of the database encoding.
    // Transient fields are included, so the display-only values survive being passed between
    // components.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(calendarName)
        dest.writeString(calendarId)
        dest.writeInt(if (allDay) 1 else 0)
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeLong(createTime)
        dest.writeLong(eventStartTime)
        dest.writeLong(eventEndTime)
        dest.writeLong(reminderTime)
        dest.writeInt(reminderType)
        dest.writeLong(clientUpdateTime)
        dest.writeLong(syncTime)
        dest.writeString(rrule)
        dest.writeString(rdate)
        dest.writeString(exdate)
        dest.writeString(exrule)
        dest.writeString(timeZone)
        dest.writeInt(repeatStyle)
        dest.writeString(repeatExtra)
        dest.writeString(organizer)
        dest.writeString(organizerId)
        dest.writeString(shareId)
        dest.writeString(eventUid)
        dest.writeString(recurrenceId)
        dest.writeString(relateNoteGuid)
        dest.writeString(relateNoteTitle)
        // eventRight writes its own fields inline at this position, and CREATOR reads them back
        // with EventRight.CREATOR at the same point.
        eventRight.writeToParcel(dest, flags)
        dest.writeInt(dirty)
        dest.writeString(duration)
        dest.writeInt(if (systemEvent) 1 else 0)
        dest.writeInt(displayColor)
    }
}
