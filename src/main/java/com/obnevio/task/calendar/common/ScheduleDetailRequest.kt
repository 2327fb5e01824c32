/*
 * Carries the id of one schedule event for a detail lookup. Gson maps it to the JSON key
 * agendaGuid, and the parcel form stores it as a single string that the Creator reads back.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField

@Keep
data class ScheduleDetailRequest(
    @field:JsonField("agendaGuid")
    var eventId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventId)
    }

    class Creator : Parcelable.Creator<ScheduleDetailRequest> {
        override fun createFromParcel(source: Parcel): ScheduleDetailRequest {
            // The !! throws if the parcel holds a null string here.
            return ScheduleDetailRequest(source.readString()!!)
        }

        override fun newArray(size: Int): Array<ScheduleDetailRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleDetailRequest> = Creator()
    }
}
