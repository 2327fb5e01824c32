/*
 * Wraps a non-null list of schedule events, itself possibly null, under the JSON key "agendas" for
 * Parcel transfer. The layout is a presence flag, the count and each event's bytes, with no
 * per-entry null flags, so it differs from ScheduleSaveRequest's layout even though both use the
 * same JSON key.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as AccessibilityHelper

@Keep
data class ScheduleSyncData(
    @AccessibilityHelper("agendas")
    val events: List<ScheduleEvent>? = null
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        events.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(it.size)
                // Entries are non-null, so none gets a flag; [a, b] writes 1, 2, a's bytes, b's
                // bytes.
                it.forEach { s -> s.writeToParcel(this, flags) }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ScheduleSyncData> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            ScheduleSyncData(
                if (readInt() == 0) null else {
                    (0..<readInt()).map { _ ->
                        ScheduleEvent.CREATOR.createFromParcel(this)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ScheduleSyncData?> = arrayOfNulls(size)
    }
}
