package com.obnevio.clipper.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import se.a_2

@Keep
data class ClipperApollo(
    @a_2("wechat_file")
    val wechatFile: Boolean = true,
    @a_2("assistance")
    val wechatAssistant: Boolean = true,
    @a_2("official_account")
    val wechatOfficialAccount: Boolean = true,
    @a_2("weibo")
    val weibo: Boolean = true
) : Parcelable {
    /**
     * True only when all four flags are off; the defaults leave every one on.
     */
    fun isAllHide(): Boolean = !wechatFile && !wechatAssistant && !wechatOfficialAccount && !weibo
    override fun describeContents(): Int = 0
    /**
     * Each flag is written as an int in a fixed order that createFromParcel must read back
     * identically.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(if (wechatFile) 1 else 0)
        writeInt(if (wechatAssistant) 1 else 0)
        writeInt(if (wechatOfficialAccount) 1 else 0)
        writeInt(if (weibo) 1 else 0)
    }

    class Creator : Parcelable.Creator<ClipperApollo> {
        /**
         * Any nonzero int reads as true.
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
