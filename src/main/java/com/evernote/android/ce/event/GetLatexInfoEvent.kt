/*
 * A LatexEvent holding one result string. Its default lets it be built without arguments, and it
 * maps to JSON and crosses a Parcel as that single string.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetLatexInfoEvent(
        val result: String = ""
): LatexEvent(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(result)
    }
    companion object CREATOR : Parcelable.Creator<GetLatexInfoEvent> {
        override fun createFromParcel(parcel: Parcel): GetLatexInfoEvent {
            // readString()!! throws if the parcel held a null string.
            return GetLatexInfoEvent(
                    parcel.readString()!!
            )
        }
        override fun newArray(size: Int): Array<GetLatexInfoEvent?> {
            return arrayOfNulls(size)
        }
    }
}
