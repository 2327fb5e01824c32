/*
 * A Parcelable parse result with a nullable client id, a nullable summary and an optional
 * CommonResponseStatus. AiParseResponse writes it inline through writeToParcel, so its field order
 * must match its creator.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlin.jvm.JvmField

@Keep
data class AiParseResult(
    val clientId:String? = "",
    val summary:String? = "",
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so these strings need no presence
        // marker, unlike status.
        dest.writeString(clientId)
        dest.writeString(summary)
        // Status uses a 0/1 marker. The creator reads clientId, summary, the marker and then the
        // status, in exactly this order.
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            status.writeToParcel(dest, flags)
        }
    }

    class ParcelCreator : Parcelable.Creator<AiParseResult> {
        override fun createFromParcel(parcel: Parcel): AiParseResult {
            return AiParseResult(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CommonResponseStatus.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<AiParseResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AiParseResult> = ParcelCreator()
    }
}
