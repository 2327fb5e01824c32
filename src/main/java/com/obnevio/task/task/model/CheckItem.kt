/*
 * Pairs an integer style code with a string resource id and parcels them as two ints. The
 * companion holds three fixed option lists, for how a repeat ends, the repeat type and the
 * reminder. CheckItemWrapper relies on each item taking exactly two ints in the parcel.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.obnevio.R

data class CheckItem(val style: Int, @StringRes val resId: Int) : Parcelable {

    /**
     * The write order must match CREATOR's read order: style, then resId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(style)
        parcel.writeInt(resId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Each list is built on first access, without locking.
         */
        val endItems: List<CheckItem> by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                CheckItem(0, R.string.task_repeat_end_forever),
                CheckItem(1, R.string.task_repeat_end_date),
                CheckItem(2, R.string.task_repeat_end_times)
            )
        }

        /**
         * Style codes do not follow list order: 7 sits between 4 and 5, so an index into this list
         * equals the style only for the first five entries.
         */
        val repeatItems: List<CheckItem> by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                CheckItem(0, R.string.task_repeat_null),
                CheckItem(1, R.string.task_repeat_day),
                CheckItem(2, R.string.task_repeat_week),
                CheckItem(3, R.string.task_repeat_month),
                CheckItem(4, R.string.task_repeat_year),
                CheckItem(7, R.string.task_repeat_lunar_year),
                CheckItem(5, R.string.task_repeat_workday),
                CheckItem(6, R.string.task_repeat_custom)
            )
        }

        /**
         * Styles 0 and 6 reuse the repeat strings task_repeat_null and task_repeat_custom.
         */
        val reminderItems: List<CheckItem> by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                CheckItem(0, R.string.task_repeat_null),
                CheckItem(1, R.string.task_remind_ontime),
                CheckItem(2, R.string.task_remind_5m),
                CheckItem(3, R.string.task_remind_30m),
                CheckItem(4, R.string.task_remind_1h),
                CheckItem(5, R.string.task_remind_1d),
                CheckItem(6, R.string.task_repeat_custom)
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckItem> {
            // Kotlin evaluates arguments left to right, so the first readInt fills style and the
            // second fills resId.
            override fun createFromParcel(parcel: Parcel): CheckItem = CheckItem(parcel.readInt(), parcel.readInt())

            override fun newArray(size: Int): Array<CheckItem?> = arrayOfNulls(size)
        }
    }
}
