/*
 * Radio-button form element with an id, a label and an array of Option choices, each a value plus
 * a label. It travels as JSON through a generated Moshi adapter and between Android components as
 * a Parcelable. Because options is an array, equals and hashCode are written by hand to compare it
 * by content.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementRadioInput (
    override val type: String = "radioInput",

    val id: String,

    val label: String,

    val options: Array<Option>
) : FormDialogElement(type, 1) {

    data class Option(
        val value: String,
        val label: String
    ) : android.os.Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int
        ) {
            parcel.writeString(value)
            parcel.writeString(label)
        }

        companion object CREATOR : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option =
                Option(
                    parcel.readString()!!,
                    parcel.readString()!!
                )

            override fun newArray(size: Int): Array<Option?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Compares id, label and options by content; type is not compared, so two elements that differ
     * only in type are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FormDialogElementRadioInput

        if (id != other.id) return false
        if (label != other.label) return false
        if (!options.contentEquals(other.options)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + options.contentHashCode()
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(label)
        // The count is written before the options so createFromParcel can size the array; each
        // Option is then written inline with no type marker.
        parcel.writeInt(options.size)
        options.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementRadioInput> {
        /**
         * Reads type, id and label, then the count and that many Options, mirroring writeToParcel;
         * a count of 2 reads two value-label pairs.
         */
        override fun createFromParcel(parcel: Parcel): FormDialogElementRadioInput =
            FormDialogElementRadioInput(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                Array(parcel.readInt()) {
                    Option.CREATOR.createFromParcel(parcel)
                }
            )

        override fun newArray(size: Int): Array<FormDialogElementRadioInput?> =
            arrayOfNulls(size)
    }
}
