/*
 * Carries a single guid string. It alone decides equality, hash code and text form, and it is the
 * only thing written to or read from a Parcel.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Value(
    val guid: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Value) return false
        return guid == other.guid
    }

    override fun hashCode(): Int = guid.hashCode()

    override fun toString(): String = "Value(guid=$guid)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
    }

    class Creator : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value {
            // A null string read from the parcel throws here instead of producing a Value with no
            // guid.
            return Value(guid = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Value?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Value> = Creator()
    }
}
