/*
 * Holds a text input element of a form dialog and lets it travel in an Android Parcel. Moshi
 * generates its JSON adapter, where type falls back to textInput when the key is absent.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementTextInput(
    override val type: String = "textInput",
    val id: String,
    val label: String,
    val isRequired: Boolean,
    val initialValue: String,
) : FormDialogElement(type, 1) {

    /**
     * Fields are written in the order createFromParcel reads them; changing one order without the
     * other misreads every later field. isRequired goes out as the int 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeInt(if (isRequired) 1 else 0)
        parcel.writeString(initialValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementTextInput> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementTextInput {
            return FormDialogElementTextInput(
                type = parcel.readString()!!,
                id = parcel.readString()!!,
                label = parcel.readString()!!,
                isRequired = parcel.readInt() != 0,
                initialValue = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<FormDialogElementTextInput?> {
            return arrayOfNulls(size)
        }
    }
}
