/*
 * Holds two repeat options, whether repeats skip holidays and whether they skip weekends, mapped
 * from JSON and parcelled for Android.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleRepeatExtra(
        @SerializedName("skipHolidays")
        var skipHolidays: Boolean = false,

        @SerializedName("skipWeekends")
        var skipWeekends: Boolean = false) : Parcelable {

    fun skipHolidays(): Boolean {
        return skipHolidays
    }

    fun skipWeekends(): Boolean {
        return skipWeekends
    }

    /**
     * Booleans are stored as ints, 1 for true and 0 for false, holidays first and then weekends;
     * the reader treats any nonzero value as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (skipHolidays) 1 else 0)
        parcel.writeInt(if (skipWeekends) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleRepeatExtra> {
            override fun createFromParcel(parcel: Parcel): ScheduleRepeatExtra {
                // The two reads run in argument order; for example, a parcel of 0 then 1 yields
                // skipHolidays false and skipWeekends true.
                return ScheduleRepeatExtra(parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<ScheduleRepeatExtra?> {
                return arrayOfNulls(size)
            }
        }
    }
}
