/*
 * Holds a repeat option's title and position, and writes them to a Parcel as a string and then an
 * int.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TaskCustomRepeatItem(var title: String, var position: Int) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskCustomRepeatItem> =
            object : Parcelable.Creator<TaskCustomRepeatItem> {
                override fun newArray(size: Int): Array<TaskCustomRepeatItem?> = arrayOfNulls(size)

                // Reads in the same order that writeToParcel writes; a null title in the parcel
                // throws at the !!.
                override fun createFromParcel(src: Parcel): TaskCustomRepeatItem =
                    TaskCustomRepeatItem(
                        src.readString()!!,
                        src.readInt(),
                    )
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(position)
    }
}
