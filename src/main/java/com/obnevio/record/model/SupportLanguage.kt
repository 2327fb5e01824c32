/*
 * Holds a language code and description, and writes both to a Parcel by hand so instances can pass
 * through Android Parcel-based APIs.
 */
package com.obnevio.record.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SupportLanguage(val code: String = "", val desc: String = "") : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, and turns a null string into
     * an empty one.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeString(code)
        parcel.writeString(desc)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SupportLanguage> {
            override fun createFromParcel(parcel: Parcel) = SupportLanguage(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SupportLanguage>(size)
        }
    }
}
