/*
 * A Parcelable wrapper around an optional parse result and an optional status. Each nullable field
 * is written as an int marker, followed by the nested object's own fields only when the marker is
 * 1. The creator must read the markers and objects in the same order.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlin.jvm.JvmField

@Keep
data class AiParseResponse(
    val data: AiParseResult? = null,
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, with data null and status set, the parcel holds 0, then 1, then the status
        // fields.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            status.writeToParcel(dest, flags)
        }
    }

    class ParcelCreator : Parcelable.Creator<AiParseResponse> {
        override fun createFromParcel(parcel: Parcel): AiParseResponse {
            // A marker of 0 means null. Any other value reads the nested object from the fields
            // that follow, so the reader must stay in step with writeToParcel.
            return AiParseResponse(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    AiParseResult.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CommonResponseStatus.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<AiParseResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AiParseResponse> = ParcelCreator()
    }
}
