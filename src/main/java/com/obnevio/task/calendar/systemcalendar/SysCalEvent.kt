/*
 * Holds one calendar event's identifiers, title, description, all-day flag and start and end
 * times, and lets it pass between Android components as a Parcelable. writeToParcel writes the six
 * strings, then the flag as an int, then the two longs, and CREATOR reads them back in exactly
 * that order. Any field added or reordered must change both sides together.
 */
package com.obnevio.task.calendar.systemcalendar

import android.os.Parcel
import android.os.Parcelable

data class SysCalEvent(
    var id: String,
    var syncId: String,
    var originId: String,
    var originSyncId: String,
    var title: String,
    val description: String,
    val allday: Boolean,
    val startTime: Long,
    val endTime: Long
) : Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SysCalEvent> = object : Parcelable.Creator<SysCalEvent>{

            // Each readString is forced non-null with !!, so a parcel holding a null string in any
            // of these slots throws instead of building an event.
            override fun createFromParcel(parcel: Parcel): SysCalEvent {
                return SysCalEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<SysCalEvent?> {
                return arrayOfNulls(size)
            }

        }
    }


    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.let {
            it.writeString(id)
            it.writeString(syncId)
            it.writeString(originId)
            it.writeString(originSyncId)
            it.writeString(title)
            it.writeString(description)
            // The flag is stored as 1 or 0, and createFromParcel maps any nonzero int back to
            // true.
            it.writeInt(if(allday) 1 else 0)
            it.writeLong(startTime)
            it.writeLong(endTime)
        }
    }
}
