/*
 * Holds a share result: a numeric code, an optional message and optional nested
 * CyriLinShareResponseContent. The nested object is parcelled inline after an int presence flag,
 * and the creator reads that flag to decide whether to read it.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CyriLinShareResponse(val code: Int,
                                   val message: String?,
                                   val content: CyriLinShareResponseContent?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CyriLinShareResponse> =
            CyriLinShareResponseCreator()
    }

    /**
     * Success depends only on content.status, not on code: content null gives false, and status 1
     * gives true whatever code holds.
     */
    fun isSuccess(): Boolean {
        return content != null && content.status == 1
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
        out.writeString(message)
        // The 0/1 marker tells the reader whether the content's three fields follow in the parcel.
        if (content == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            content.writeToParcel(out, flags)
        }
    }

    class CyriLinShareResponseCreator : Parcelable.Creator<CyriLinShareResponse> {

        /**
         * Only a flag of exactly 0 means no content, so any other value leads to reading the
         * nested fields.
         */
        override fun createFromParcel(parcel: Parcel) =
                CyriLinShareResponse(
                        parcel.readInt(),
                        parcel.readString(),
                        if (parcel.readInt() == 0)
                            null
                        else CyriLinShareResponseContent.CREATOR.createFromParcel(parcel)
                )

        override fun newArray(size: Int) = arrayOfNulls<CyriLinShareResponse?>(size)
    }
}
