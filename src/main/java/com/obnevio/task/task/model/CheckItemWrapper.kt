/*
 * Parcels a list of CheckItem as a count followed by each item's two ints. It rebuilds the list by
 * reading the count and then that many items through CheckItem.CREATOR, so both sides must agree
 * on the count-first layout.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable

data class CheckItemWrapper(val items: List<CheckItem>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: two items write five ints: 2, then style and resId for each item.
        parcel.writeInt(items.size)
        for (item in items){
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckItemWrapper> {
            override fun createFromParcel(parcel: Parcel): CheckItemWrapper {
                // The count sets the ArrayList's capacity; a count of 0 yields an empty list.
                val size = parcel.readInt()
                return CheckItemWrapper(
                    ArrayList<CheckItem>(size).also { list ->
                        for (i in 0 until size) {
                            // Each call consumes exactly two ints, leaving the parcel positioned
                            // at the next item.
                            CheckItem.CREATOR.createFromParcel(parcel).let {
                                list.add(it)
                            }
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<CheckItemWrapper?> = arrayOfNulls(size)
        }
    }

}
