/*
 * Holds the detail of a share result: an int status and two optional messages.
 * CyriLinShareResponse writes these three fields inline after its presence flag, and they are read
 * back in that order.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CyriLinShareResponseContent(val status: Int,
                                          val message: String?,
                                          val enMessage: String?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CyriLinShareResponseContent> =
            CyriLinShareResponseContentCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // status is written first because CyriLinShareResponse.isSuccess checks it and the creator
        // reads it first.
        out.writeInt(status)
        out.writeString(message)
        out.writeString(enMessage)
    }

    class CyriLinShareResponseContentCreator : Parcelable.Creator<CyriLinShareResponseContent> {

        /**
         * The reads follow the write order: int, then message, then enMessage. Either string may
         * come back null.
         */
        override fun createFromParcel(parcel: Parcel) =
                CyriLinShareResponseContent(parcel.readInt(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<CyriLinShareResponseContent?>(size)
    }

}
