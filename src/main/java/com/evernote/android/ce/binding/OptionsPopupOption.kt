/*
 * Describes a popup option as an id, a label, an optional icon and a type that defaults to NORMAL.
 * Parcelable support writes the four fields in declaration order and reads them back in the same
 * order.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Represents an option of an options popup.
 */
@JsonClass(generateAdapter = true)
data class OptionsPopupOption(
    val id: String,
    val label: String,
    val icon: String? = null,
    val type: OptionsPopupOptionType = OptionsPopupOptionType.NORMAL,
) : Parcelable {

    /**
     * icon may be null, which writeString accepts and readString returns as null. type is written
     * by its enum name, so valueOf in createFromParcel throws IllegalArgumentException if that
     * name matches no constant.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(icon)
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OptionsPopupOption> {
        override fun createFromParcel(parcel: Parcel): OptionsPopupOption {
            return OptionsPopupOption(
                id = parcel.readString()!!,
                label = parcel.readString()!!,
                icon = parcel.readString(),
                type = OptionsPopupOptionType.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<OptionsPopupOption?> {
            return arrayOfNulls(size)
        }
    }
}
