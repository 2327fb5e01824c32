/*
 * Carries one event's share status, the caller's share rights, the attendees and the event's time
 * range across an Android Parcel. writeToParcel and createFromParcel walk the fields in the same
 * order: three strings, two boolean flags, the EventRight, the attendee count and items, two longs
 * and a final flag. Any field added to the constructor has to go into both methods at the matching
 * position, or later reads shift.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ScheduleShareState(
    /** 共享ID */
    var shareId: String? = null,
    /** 创建者的用户ID */
    var organizerId: String = "",
    /** 日程ID */
    var eventId: String = "",
    /** 是否已共享 */
    var isShared: Boolean = false,
    /** 是否可共享 */
    var enableShare: Boolean = true,
    var eventRight: EventRight = EventRight.EDIT_AND_SHARE,
    /** 共享人列表 */
    var attendees: List<ScheduleAttendee> = emptyList(),
    var eventStartTime: Long = 0L,
    var eventEndTime: Long = 0L,
    var allDay: Boolean = true
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(shareId)
        writeString(organizerId)
        writeString(eventId)
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
        writeInt(if (isShared) 1 else 0)
        writeInt(if (enableShare) 1 else 0)
        // EventRight writes its own bytes here, and EventRight.CREATOR reads them back at the same
        // position.
        eventRight.writeToParcel(out, flags)
        attendees.let {
            writeInt(it.size)
            it.forEach { item -> item.writeToParcel(out, flags) }
        }
        writeLong(eventStartTime)
        writeLong(eventEndTime)
        writeInt(if (allDay) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ScheduleShareState> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            ScheduleShareState(
                readString(),
                readString()!!,
                readString()!!,
                readInt() != 0,
                readInt() != 0,
                EventRight.CREATOR.createFromParcel(parcel),
                (0 until readInt()).map { _ ->
                    ScheduleAttendee.CREATOR.createFromParcel(parcel)
                },
                readLong(),
                readLong(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ScheduleShareState?> = arrayOfNulls(size)
    }
}
