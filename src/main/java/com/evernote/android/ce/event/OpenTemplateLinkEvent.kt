/*
 * Holds a numeric type and optional string value as an event that can cross an Android Parcel; the
 * creator rebuilds it from the same two fields that writeToParcel stores.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenTemplateLinkEvent(
    val type: Int,
    val value: String?
) : CeEvent(), Parcelable {

    /**
     * True only when type is exactly 1.
     */
    fun isDeeplink() = type == 1

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenTemplateLinkEvent> = object : Parcelable.Creator<OpenTemplateLinkEvent> {
            // Reads the int before the string, matching the order writeToParcel writes; swapping
            // either order would misread the data.
            override fun createFromParcel(inParcel: Parcel) = OpenTemplateLinkEvent( inParcel.readInt(), inParcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<OpenTemplateLinkEvent>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(type)
        parcel.writeString(value)
    }
}
