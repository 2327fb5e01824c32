/*
 * Carries the query for one event's attendees: the organizer id, event id, paging and last sync
 * time, mapped to the Gson keys ownerId, agendaGuid, page and lastSyncTime. The Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendeeRequest(
        @SerializedName("ownerId")
        var organizerId: String = "",
        @SerializedName("agendaGuid")
        var eventId: String = "",
        @SerializedName("page")
        val page: Paging = Paging(),
        @SerializedName("lastSyncTime")
        var lastSyncTime: Long = 0L
) : Parcelable {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleAttendeeRequest> = object : Parcelable.Creator<ScheduleAttendeeRequest> {
            override fun createFromParcel(parcel: Parcel): ScheduleAttendeeRequest {
                return ScheduleAttendeeRequest(parcel)
            }

            override fun newArray(size: Int): Array<ScheduleAttendeeRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Reads back in writeToParcel's order. The Paging bytes sit between eventId and lastSyncTime,
     * so Paging's reader must consume exactly what its writer wrote.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            Paging.CREATOR.createFromParcel(parcel),
            parcel.readLong()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(organizerId)
            writeString(eventId)
            page.writeToParcel(this, flags)
            // The long is written last and with no flag, since it can never be null.
            writeLong(lastSyncTime)
        }
    }

}
