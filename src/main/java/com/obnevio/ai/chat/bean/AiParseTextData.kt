/*
 * A Parcelable pair of a nullable client id and summary, written as two strings and read back in
 * the same order.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlin.jvm.JvmField

/**
 * ai解析结果数据
 */
@Keep
data class AiParseTextData(
    val clientId:String? = "",
    val summary:String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Exactly two strings are written, so anything stored after this object in the same parcel
        // starts right after them.
        dest.writeString(clientId)
        dest.writeString(summary)
    }

    class ParcelCreator : Parcelable.Creator<AiParseTextData> {
        override fun createFromParcel(parcel: Parcel): AiParseTextData {
            // The empty-string defaults apply only to direct construction; a null that was written
            // reads back as null.
            return AiParseTextData(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AiParseTextData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AiParseTextData> = ParcelCreator()
    }
}
