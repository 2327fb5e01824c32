/*
 * Wraps a list of ThirdAppInfo for passing through a Parcel, writing a count followed by each
 * item's fields inline.
 */
package com.obnevio.clipper.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ThirdAppInfoResponse(val data: List<ThirdAppInfo> = emptyList()) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Writes items directly through their own writeToParcel, with no per-item type marker, so the
     * reader must already know the element type.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(data.size)
        data.forEach { it.writeToParcel(out, flags) }
    }

    class Creator : Parcelable.Creator<ThirdAppInfoResponse> {
        override fun createFromParcel(parcel: Parcel): ThirdAppInfoResponse {
            // The count drives the loop; size 2 reads two blocks of six strings and two ints, and
            // size 0 yields an empty list.
            val size = parcel.readInt()
            val list = ArrayList<ThirdAppInfo>(size)
            for (i in 0 until size) {
                // Reuses ThirdAppInfo.CREATOR so the item layout stays defined in one place.
                list.add(ThirdAppInfo.CREATOR.createFromParcel(parcel))
            }
            return ThirdAppInfoResponse(list)
        }

        override fun newArray(size: Int) = arrayOfNulls<ThirdAppInfoResponse?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdAppInfoResponse> = Creator()
    }
}
