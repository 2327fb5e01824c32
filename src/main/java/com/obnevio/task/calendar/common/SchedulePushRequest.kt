/*
 * Wraps the events sent in a schedule push, serialized to JSON under agendas and parcelled for
 * Android. Both the list and each element may be null. The parcel holds a list flag, then the
 * size, then for each element either 0 for null or 1 followed by the event's data.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePushRequest(
    @SerializedName("agendas")
    var events: List<ScheduleEvent?>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (events == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // events is a var, so a smart cast does not apply after the null check and !! is
            // needed.
            parcel.writeInt(events!!.size)
            events!!.forEach {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SchedulePushRequest> {
            override fun createFromParcel(parcel: Parcel): SchedulePushRequest {
                return SchedulePushRequest(
                    if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                        // A 0 flag yields a null slot, keeping the list length and positions as
                        // written; for example, [e, null] is parcelled as 1, 2, 1, e's data, 0.
                        if (parcel.readInt() == 0) null else ScheduleEvent.CREATOR.createFromParcel(
                            parcel
                        )
                    }
                )
            }

            override fun newArray(size: Int): Array<SchedulePushRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
