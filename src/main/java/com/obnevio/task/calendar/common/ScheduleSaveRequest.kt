/*
 * Holds a list of schedule events, which may be null and may contain null entries, under the JSON
 * key "agendas" via the Gson annotation imported as AccessibilityHelper, and passes it through an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must read and write the same fields
 * in the same order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as AccessibilityHelper

@Keep
data class ScheduleSaveRequest(
    @AccessibilityHelper("agendas")
    var events: List<ScheduleEvent?>? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The layout is a presence flag, then the count, then a null flag before each entry, so
        // [e, null] writes 1, 2, 1, e's own bytes, 0.
        events.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { s ->
                    if (s == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        s.writeToParcel(parcel, flags)
                    }
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ScheduleSaveRequest> {
        override fun createFromParcel(parcel: Parcel): ScheduleSaveRequest {
            // The first readInt is the presence flag; the range's readInt runs once, before
            // mapping, to supply the count.
            return ScheduleSaveRequest(
                if (parcel.readInt() == 0) null else {
                    (0 until parcel.readInt()).map {
                        // Each entry's flag is read before its body, mirroring the write loop, so
                        // null entries come back as null in the same positions.
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            ScheduleEvent.CREATOR.createFromParcel(parcel)
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ScheduleSaveRequest?> {
            return arrayOfNulls(size)
        }
    }
}
