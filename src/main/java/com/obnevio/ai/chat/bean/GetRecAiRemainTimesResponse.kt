/*
 * Pairs optional remaining-times data with an optional status for parcelling. Each nested object
 * is written as a 0 or 1 flag followed, when present, by that object's own writeToParcel output,
 * data first and status second. The Parcel constructor reads them in the same order, so reordering
 * either side corrupts the second field.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class GetRecAiRemainTimesResponse(
    val data: GetRecAiRemainTimesData? = null,
    val status: CommonResponseStatus? = null
) : Parcelable {
    /**
     * Kotlin evaluates these arguments left to right, which keeps the reads in write order.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else GetRecAiRemainTimesData.CREATOR.createFromParcel(parcel),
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

    companion object CREATOR : Parcelable.Creator<GetRecAiRemainTimesResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecAiRemainTimesResponse {
            return GetRecAiRemainTimesResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetRecAiRemainTimesResponse?> {
            return arrayOfNulls(size)
        }
    }

}
