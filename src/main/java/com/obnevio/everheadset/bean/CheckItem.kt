/*
 * A selectable named entry with a language and label that can be sent through a Parcel.
 * writeToParcel and createFromParcel share one field order: name, the selection flag as an int,
 * language, then label.
 */
package com.obnevio.everheadset.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CheckItem(var name: String, var isSelect: Boolean = false, var language: String, var label: String) : Parcelable{
    override fun describeContents(): Int =0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeInt(if (isSelect) 1 else 0)
        out.writeString(language)
        out.writeString(label)
    }
    companion object CREATOR : Parcelable.Creator<CheckItem> {
        override fun createFromParcel(parcel: Parcel): CheckItem {
            // Each readString is forced non-null with !!, so a null string read from the parcel
            // throws here.
            return CheckItem(parcel.readString()!!, parcel.readInt() != 0, parcel.readString()!!, parcel.readString()!!)
        }
        override fun newArray(size: Int): Array<CheckItem?> =arrayOfNulls(size)
    }
}
