/*
 * Bundles an optional SseResult, an event string and an optional status into one Parcelable. The
 * parcel holds flag plus data, then the event string, then flag plus status, and the Parcel
 * constructor reads in that exact sequence.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SseResponse(
    val data: SseResult? = null,
    val event: String? = "",
    val status: CommonResponseStatus? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<SseResult>().createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int tells whether each nullable value follows
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        // writeString accepts null, so a null event is read back as null by readString.
        parcel.writeString(event)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            status.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SseResponse> {
        override fun createFromParcel(parcel: Parcel): SseResponse {
            return SseResponse(parcel)
        }

        override fun newArray(size: Int): Array<SseResponse?> {
            return arrayOfNulls(size)
        }
    }

}
