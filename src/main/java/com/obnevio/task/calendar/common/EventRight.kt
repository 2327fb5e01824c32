/*
 * Lists the permission levels an event can carry, each paired with the string used for it in JSON.
 * parse maps a raw string to a constant and falls back to DEFAULT for null or unknown text.
 * canEdit and canShare group the levels, with EDIT_AND_SHARE granting both. Parcelling writes the
 * constant's name and reads it back with valueOf.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
enum class EventRight(val value: String) : Parcelable {
    DEFAULT(""),

    @JsonName("NONE_MOD")
    NONE("NONE_MOD"),

    @JsonName("READONLY")
    READONLY("READONLY"),

    @JsonName("SHAREABLE")
    SHAREABLE("SHAREABLE"),

    @JsonName("EDITABLE")
    EDITABLE("EDITABLE"),

    /**
     * 可编辑，可共享
     */
    @JsonName("EDIT_AND_SHARE")
    EDIT_AND_SHARE("EDIT_AND_SHARE");

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventRight> = object : Parcelable.Creator<EventRight> {
            // The constant's name is used here, not its value, so NONE travels as "NONE". valueOf
            // throws IllegalArgumentException for any string that is not a constant name.
            override fun createFromParcel(parcel: Parcel) = EventRight.valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<EventRight?>(size)
        }

        fun parse(value: String?): EventRight {
            // Matching is on the value strings. For example, "READONLY" gives READONLY, while null
            // or "NONE" gives DEFAULT, because NONE's value is "NONE_MOD".
            return when (value) {
                READONLY.value -> READONLY
                SHAREABLE.value -> SHAREABLE
                EDITABLE.value -> EDITABLE
                NONE.value -> NONE
                EDIT_AND_SHARE.value -> EDIT_AND_SHARE
                else -> DEFAULT
            }
        }
    }

    @Suppress("unused")
    fun canEdit(): Boolean {
        return this == EDITABLE || this == EDIT_AND_SHARE
    }

    fun canShare(): Boolean {
        return this == SHAREABLE || this == EDIT_AND_SHARE
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }
}
