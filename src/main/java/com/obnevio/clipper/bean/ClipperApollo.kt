/*
 * Holds four on/off flags, read from JSON through snake_case keys and passed between Android
 * components as a Parcelable. Every flag defaults to true. writeToParcel and Creator must agree on
 * field order.
 */
package com.obnevio.clipper.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ClipperApollo(
    @SerializedName("wechat_file")
    val wechatFile: Boolean = true,
    @SerializedName("assistance")
    val wechatAssistant: Boolean = true,
    @SerializedName("official_account")
    val wechatOfficialAccount: Boolean = true,
    @SerializedName("weibo")
    val weibo: Boolean = true
) : Parcelable {
    /**
     * True only when all four flags are false.
     */
    fun isAllHide(): Boolean = !wechatFile && !wechatAssistant && !wechatOfficialAccount && !weibo
    override fun describeContents(): Int = 0
    /**
     * Writes each flag as 1 or 0 in constructor order; createFromParcel reads them back in that
     * same order, so reordering either side silently swaps flags.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(if (wechatFile) 1 else 0)
        writeInt(if (wechatAssistant) 1 else 0)
        writeInt(if (wechatOfficialAccount) 1 else 0)
        writeInt(if (weibo) 1 else 0)
    }

    class Creator : Parcelable.Creator<ClipperApollo> {
        /**
         * Any nonzero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel) = ClipperApollo(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<ClipperApollo?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClipperApollo> = Creator()
    }
}
