/*
 * A mutable parcelable message describing a schedule to create or open: a guid, a start and end
 * time, and create, all-day and long-press flags. writeToParcel and CREATOR handle the fields in
 * the same order, so the two must change together. clear resets every field to its default value,
 * so one instance can be reused.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CreateScheduleMessage(
    var guid: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    var create: Boolean = false,
    var allDay: Boolean = false,
    var longPress: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CreateScheduleMessage> {
        override fun createFromParcel(parcel: Parcel): CreateScheduleMessage {
            return CreateScheduleMessage(
                guid = parcel.readString()!!,
                startTime = parcel.readLong(),
                endTime = parcel.readLong(),
                create = parcel.readInt() != 0,
                allDay = parcel.readInt() != 0,
                longPress = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<CreateScheduleMessage>(size)
    }

    fun clear() {
        guid = ""
        startTime = 0
        endTime = 0
        longPress = false
        allDay = false
        create = false
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        // Each boolean is written as 1 or 0, and createFromParcel treats any non-zero int as true.
        parcel.writeInt(if (create) 1 else 0)
        parcel.writeInt(if (allDay) 1 else 0)
        parcel.writeInt(if (longPress) 1 else 0)
    }
}
