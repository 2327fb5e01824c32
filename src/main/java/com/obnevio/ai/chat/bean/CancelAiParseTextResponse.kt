/*
 * Wraps an optional CommonResponseStatus as a Parcelable, kept by code shrinkers through @Keep.
 * writeToParcel and the Parcel constructor must mirror each other: a 0 or 1 flag int, then the
 * status's own fields when the flag is 1.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CancelAiParseTextResponse(
    val status: CommonResponseStatus? = null,
) : Parcelable {
    /**
     * Reads the flag first, and a 0 yields a null status without reading anything more from the
     * parcel.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int tells whether the nullable value follows
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Delegates to CommonResponseStatus, so the nested field order is defined in one
            // place.
            status.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CancelAiParseTextResponse> {
        override fun createFromParcel(parcel: Parcel): CancelAiParseTextResponse {
            return CancelAiParseTextResponse(parcel)
        }

        override fun newArray(size: Int): Array<CancelAiParseTextResponse?> {
            return arrayOfNulls(size)
        }
    }

}
