/*
 * Stores a counter and a limit as non-null ints and parcels them as two plain ints with no
 * presence flags.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RequestLimit(
    val counter: Int = 0,
    val limit: Int = 0
): Parcelable {
    /**
     * Reads counter and then limit, matching the write order in writeToParcel; swapping either
     * side swaps the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(counter)
        parcel.writeInt(limit)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RequestLimit> {
        override fun createFromParcel(parcel: Parcel): RequestLimit {
            return RequestLimit(parcel)
        }

        override fun newArray(size: Int): Array<RequestLimit?> {
            return arrayOfNulls(size)
        }
    }

}
