/*
 * Holds the list of quadrants plus an update timestamp that defaults to creation time. Parceling
 * writes the quadrant count, then each MatrixItem through its own writeToParcel, then the
 * timestamp. Reading mirrors that order, because the items sit inline in the same parcel. Equality
 * and hash use only updateTime.
 */
package com.obnevio.task.matrix.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class QuadrantModel constructor(
    var quadrants: MutableList<MatrixItem>,
    var updateTime:Long = System.currentTimeMillis()) :Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QuadrantModel

        // Two models stamped in the same millisecond are equal even if their quadrants differ.
        if (updateTime != other.updateTime) return false

        return true
    }

    override fun hashCode(): Int {
        return updateTime.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quadrants.size)
        for (item in quadrants){
            item.writeToParcel(parcel,flags)
        }
        // Written after the items, so it must be read last.
        parcel.writeLong(updateTime)
    }

    companion object CREATOR : Parcelable.Creator<QuadrantModel> {
        override fun createFromParcel(parcel: Parcel): QuadrantModel {
            return QuadrantModel(
                mutableListOf<MatrixItem>().apply {
                    repeat(parcel.readInt()) {
                        val item = MatrixItem.CREATOR.createFromParcel(parcel)
                        this.add(item)
                    }
                },
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<QuadrantModel?> {
            return arrayOfNulls(size)
        }
    }

}
