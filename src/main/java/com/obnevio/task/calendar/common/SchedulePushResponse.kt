/*
 * Holds the result of a push from the server: message, status code, an update time taken from
 * lastUpdateTime, and returned events under agendas, with Parcelable support. Unlike the pull
 * response, lastSyncTime is non-nullable and written as a bare long, while code and events keep
 * the 0/1 presence flag.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePushResponse(
    val msg: String = "",
    val code: CommonCode? = CommonCode.NONE,

    @SerializedName("lastUpdateTime")
    var lastSyncTime: Long = 0L,

    @SerializedName("agendas")
    var events: List<ScheduleEvent>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            code.writeToParcel(parcel, flags)
        }
        // No presence flag precedes this value and createFromParcel reads the long directly, so
        // adding a flag on only one side would shift every later read.
        parcel.writeLong(lastSyncTime)
        if (events == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(events!!.size)
            // Elements carry no per-item flag, matching a List<ScheduleEvent> that holds no nulls.
            events!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SchedulePushResponse> {
            override fun createFromParcel(parcel: Parcel): SchedulePushResponse {
                return SchedulePushResponse(
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(parcel),
                    parcel.readLong(),
                    if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                        ScheduleEvent.CREATOR.createFromParcel(parcel)
                    })
            }

            override fun newArray(size: Int): Array<SchedulePushResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
