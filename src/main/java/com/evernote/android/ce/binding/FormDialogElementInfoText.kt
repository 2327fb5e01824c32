/*
 * Informational text element of a form dialog, carrying a type tag and its content, passed between
 * Android components as a Parcelable and parsed from JSON.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementInfoText (
    override val type: String = "infoText",
    val content: String
) : FormDialogElement(type, 0) {

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(type)
        parcel.writeString(content)
    }
    companion object CREATOR : Parcelable.Creator<FormDialogElementInfoText> {
        /**
         * Reads in the order writeToParcel wrote, type and then content; both must be non-null.
         */
        override fun createFromParcel(parcel: Parcel): FormDialogElementInfoText =
            FormDialogElementInfoText(
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<FormDialogElementInfoText?> =
            arrayOfNulls(size)
    }
}
