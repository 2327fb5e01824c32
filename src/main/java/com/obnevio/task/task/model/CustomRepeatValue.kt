/*
 * Holds a custom repeat rule: holiday and weekend skipping, a period unit, an interval and the
 * selected weekdays. It writes the rule into a Parcel and rebuilds it from one, and clear() puts
 * every field back to its constructor default.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CustomRepeatValue(
    //跳过法定节假日
    var skipHolidays: Boolean = false,
    //跳过周末
    var skipWeekends: Boolean = false,
    //重复周期 单位
    var dateUnit: Int = 1,
    //重复周期 循环 比如 1天1次 3天1次
    var interval: Int = 1,
    //按周重复的时候，选中的星期天数
    var days: MutableList<Int> = mutableListOf()
) : Parcelable {

    /**
     * Resets this object in place, so anyone holding this instance sees the defaults; days is
     * emptied rather than given a new list.
     */
    fun clear() {
        skipHolidays = false
        skipWeekends = false
        dateUnit = 1
        interval = 1
        days.clear()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomRepeatValue> =
            object : Parcelable.Creator<CustomRepeatValue> {
                override fun newArray(size: Int): Array<CustomRepeatValue?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(src: Parcel): CustomRepeatValue {
                    return CustomRepeatValue(
                        src.readInt() != 0,
                        src.readInt() != 0,
                        src.readInt(),
                        src.readInt(),
                        mutableListOf<Int>().apply {
                            // The list is stored as a count followed by that many ints, so the
                            // count is read first; a count of 0 gives an empty list.
                            repeat(src.readInt()) { add(src.readInt()) }
                        }
                    )
                }
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the reads in createFromParcel exactly, because Parcel values
        // carry no names; booleans are written as 1 or 0.
        dest.writeInt(if (skipHolidays) 1 else 0)
        dest.writeInt(if (skipWeekends) 1 else 0)
        dest.writeInt(dateUnit)
        dest.writeInt(interval)
        dest.writeInt(days.size)
        days.forEach { dest.writeInt(it) }
    }

}
