/*
 * Parcelable wrapper around one nullable string, also serialised as JSON through a generated Moshi
 * adapter.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Element(val value: String?) : android.os.Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<Element> {
        /**
         * Reads back the single string that writeToParcel wrote; a null value round-trips as null.
         */
        override fun createFromParcel(parcel: Parcel): Element =
            Element(parcel.readString())

        override fun newArray(size: Int): Array<Element?> =
            arrayOfNulls(size)
    }
}
