/*
 * Defines the request sent for sharing a quoted note, carried between Android components as a
 * Parcelable. writeToParcel writes all thirteen constructor fields in declaration order, and
 * CyriLinShareRequestCreator reads them back positionally in that same order. Any added, removed
 * or reordered field must change both lists together, or every later value is read from the wrong
 * slot.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CyriLinShareRequest(val noteGuid: String,
                                  val quoteGuid: String,
                                  val quote: String,
                                  val comment: String?,
                                  val bookTitle: String?,
                                  val bookAuthor: String?,
                                  val coverImage: String?,
                                  val bookPublisher: String?,
                                  val bookPublishTime: String?,
                                  val authToken: String,
                                  val userAgent: String?,
                                  val deviceId: String?,
                                  val shareType: Int = 39
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CyriLinShareRequest> =
            CyriLinShareRequestCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order of these writes is the parcel format; createFromParcel reads strings by
        // position, not by name.
        out.writeString(noteGuid)
        out.writeString(quoteGuid)
        out.writeString(quote)
        out.writeString(comment)
        out.writeString(bookTitle)
        out.writeString(bookAuthor)
        out.writeString(coverImage)
        out.writeString(bookPublisher)
        out.writeString(bookPublishTime)
        out.writeString(authToken)
        out.writeString(userAgent)
        out.writeString(deviceId)
        // shareType is the only int and comes last, which matches the final readInt in the
        // creator.
        out.writeInt(shareType)
    }

    class CyriLinShareRequestCreator : Parcelable.Creator<CyriLinShareRequest> {

        /**
         * The four non-null properties (noteGuid, quoteGuid, quote, authToken) are read with !!,
         * so a parcel holding null at any of those positions throws NullPointerException instead
         * of building a request.
         */
        override fun createFromParcel(parcel: Parcel) =
                CyriLinShareRequest(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt()
                )

        /**
         * newArray returns an array of nulls of the requested size, as the Parcelable.Creator
         * contract requires.
         */
        override fun newArray(size: Int) = arrayOfNulls<CyriLinShareRequest>(size)
    }

}
