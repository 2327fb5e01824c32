/*
 * Holds a warning text element of a form dialog, with type defaulting to warningText, and lets it
 * travel in an Android Parcel as type followed by content.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementWarningText(
    override val type: String = "warningText",
    val content: String,
) : FormDialogElement(type, 2) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementWarningText> {
        /**
         * The reads must match writeToParcel's order; the !! throws if a slot holds null.
         */
        override fun createFromParcel(parcel: Parcel): FormDialogElementWarningText {
            return FormDialogElementWarningText(
                type = parcel.readString()!!,
                content = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<FormDialogElementWarningText?> {
            return arrayOfNulls(size)
        }
    }

}
