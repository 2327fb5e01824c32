/*
 * Models one calendar day: its date and time in milliseconds, the tasks, schedule events and notes
 * on it, holiday and lunar labels, and the curMonth, curWeek and curDay values. It is parcelled by
 * hand. Tasks and notes go through Java serialization, and events go through ScheduleEvent's own
 * parcel code. Each list is preceded by its size, and createFromParcel must read the fields in
 * exactly the order writeToParcel writes them. Equality and hashing use only year, month and day,
 * so two items for the same date match even when their lists differ.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.task.model.Task
import kotlin.Triple

@Keep
data class DayItem(
    val year: Int = 0,
    val month: Int = 0,
    val day: Int = 0,
    val timeInMills: Long = 0,
    var task: List<Task> = emptyList(),
    var events: List<ScheduleEvent> = emptyList(),
    var notes: List<CalendarNote> = emptyList(),
    val festival: String = "",
    val lunarDay: String = "",
    val holiday: Boolean = false,
    val workday: Boolean = false,
    var curMonth: Int = 0,
    var curWeek: Int = 0,
    var curDay: Int = 0
) : Parcelable {

    companion object {

        const val BEFORE = -1

        const val CURRENT = 0

        const val AFTER = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<DayItem> {

            override fun createFromParcel(parcel: Parcel): DayItem {
                val year = parcel.readInt()
                val month = parcel.readInt()
                val day = parcel.readInt()
                val time = parcel.readLong()
                val task = mutableListOf<Task>()
                // The range bound is evaluated once, before the loop starts, so it consumes the
                // size that writeToParcel wrote just ahead of the elements.
                for (j in 0 until parcel.readInt()) {
                    task.add(parcel.readSerializable() as Task)
                }
                val events = mutableListOf<ScheduleEvent>()
                for (j in 0 until parcel.readInt()) {
                    events.add(ScheduleEvent.CREATOR.createFromParcel(parcel))
                }
                val notes = mutableListOf<CalendarNote>()
                for (j in 0 until parcel.readInt()) {
                    notes.add(parcel.readSerializable() as CalendarNote)
                }
                val festival = parcel.readString()!!
                val lunarDay = parcel.readString()!!
                val holiday = parcel.readInt() != 0
                val workday = parcel.readInt() != 0
                val curMonth = parcel.readInt()
                val curWeek = parcel.readInt()
                val curDay = parcel.readInt()

                return DayItem(
                    year,
                    month,
                    day,
                    time,
                    task,
                    events,
                    notes,
                    festival,
                    lunarDay,
                    holiday,
                    workday,
                    curMonth,
                    curWeek,
                    curDay
                )
            }

            override fun newArray(size: Int): Array<DayItem?> = arrayOfNulls(size)
        }
    }

    /**
     * 所有的需要显示的条目
     */
    var allData: List<IEventCategory> = emptyList()

    /**
     * 将所有条目排序展示
     */
    var singleDaySortData: List<IEventCategory> = emptyList()

    /**
     * Like allData and singleDaySortData, this map is declared outside the constructor. Because of
     * that, writeToParcel does not write it, copy() does not carry it over, and an item rebuilt
     * from a parcel starts with an empty map.
     */
    var invalidSpaceIndexMapping = HashMap<Int, Triple<Int, Int, IEventCategory>>()

    /**
     * The day's unfinished tasks and its events (the list view marks such a day with a dot)
     */
    @get:JvmName("openTaskAndEventValue")
    val openTaskAndEvent: List<IEventCategory>
        get() = task.filter { !it.isTaskFinished } + events


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both this and the openTaskAndEvent property drop finished tasks, but this method also drops
     * events whose isFinished is true, while the property keeps every event.
     */
    fun getOpenTaskAndEvent(): List<IEventCategory> {
        val data = mutableListOf<IEventCategory>()
        task.forEach {
            if (!it.isTaskFinished())
                data.add(it)
        }
        events.forEach {
            if (!it.isFinished)
                data.add(it)
        }
        return data
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(year)
            writeInt(month)
            writeInt(day)
            writeLong(timeInMills)
            writeInt(task.size)
            task.forEach {
                writeSerializable(it)
            }
            writeInt(events.size)
            events.forEach {
                it.writeToParcel(parcel, flags)
            }
            writeInt(notes.size)
            notes.forEach {
                writeSerializable(it)
            }
            writeString(festival)
            writeString(lunarDay)
            writeInt(if (holiday) 1 else 0)
            writeInt(if (workday) 1 else 0)
            writeInt(curMonth)
            writeInt(curWeek)
            writeInt(curDay)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DayItem
        return year == other.year && month == other.month && day == other.day
    }

    override fun hashCode(): Int {
        // The hash is consistent with equals because it uses the same three fields. For example,
        // year 10, month 3 and day 4 give 10*961 + 3*31 + 4 = 9707.
        return year * 31 * 31 + month * 31 + day
    }

}
