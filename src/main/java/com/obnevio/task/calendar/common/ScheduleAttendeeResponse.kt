/*
 * Holds a server reply with a message, a status code, paging, the attendee list and the current
 * attendee, all mapped from Gson keys. In a Parcel, the optional code and curAttendee each carry a
 * 1/0 flag in front, and the list carries its size in front, so the Parcel constructor can tell
 * how much to read. The constructor must read in exactly the order writeToParcel writes.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendeeResponse(
        @SerializedName("msg")
        val msg: String = "",
        @SerializedName("ownerId")
        var organizerId: Int = 0,
        @SerializedName("code")
        val code: CommonCode? = CommonCode.NONE,
        @SerializedName("page")
        val page: Paging = Paging(),
        @SerializedName("members")
        var attendees: List<ScheduleAttendee> = listOf(),
        @SerializedName("current")
        var curAttendee: ScheduleAttendee? = null,
        @SerializedName("lastSyncTime")
        var lastSyncTime: String = "0"
) : Parcelable {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleAttendeeResponse> = object : Parcelable.Creator<ScheduleAttendeeResponse> {
            override fun createFromParcel(parcel: Parcel): ScheduleAttendeeResponse {
                return ScheduleAttendeeResponse(parcel)
            }

            override fun newArray(size: Int): Array<ScheduleAttendeeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt().takeIf { it != 0 }?.let  {kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(parcel)},
            Paging.CREATOR.createFromParcel(parcel),
            mutableListOf<ScheduleAttendee>().apply {
                // The count is read once, when the range is built; a size of 3 makes the loop read
                // three attendees, and a size of 0 reads none.
                for (i in 0 until parcel.readInt()) {
                    add(ScheduleAttendee.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readInt().takeIf { it != 0 }?.let { ScheduleAttendee.CREATOR.createFromParcel(parcel) },
            parcel.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(msg)
            writeInt(organizerId)
            // A leading 1 marks a present value, 0 an absent one
            code?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)
            page.writeToParcel(this, flags)
            // The size goes first so the reader knows how many attendees follow.
            writeInt(attendees.size)
            attendees.forEach {
                it.writeToParcel(this, flags)
            }
            curAttendee?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)
            writeString(lastSyncTime)
        }
    }
}
