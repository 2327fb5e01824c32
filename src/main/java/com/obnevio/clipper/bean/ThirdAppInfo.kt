/*
 * Describes one third-party app entry that can be flattened to and rebuilt from a Parcel. Two
 * helpers recognise Weibo and WeChat by matching both titles.
 */
package com.obnevio.clipper.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ThirdAppInfo(
    val url: String = "",
    val icon: String = "",
    val title: String = "",
    val titleEn: String = "",
    val endColor: String = "",
    val startColor: String = "",
    val status: Int = 0,
    val order: Int = 0
) : Parcelable {
    /**
     * Both titles must match: the Chinese one exactly, the English one ignoring case, so "WEIBO"
     * passes but an English match alone fails.
     */
    fun isWeibo() = title == "微博" && titleEn.equals("Weibo", true)

    fun isWeixin() = title == "微信" && titleEn.equals("WeChat", true)

    override fun describeContents(): Int = 0
    /**
     * Six strings, then status and order; createFromParcel reads in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(url)
        writeString(icon)
        writeString(title)
        writeString(titleEn)
        writeString(endColor)
        writeString(startColor)
        writeInt(status)
        writeInt(order)
    }

    class Creator : Parcelable.Creator<ThirdAppInfo> {
        /**
         * Each !! asserts the string is non-null, so a null string read from the parcel throws
         * NullPointerException instead of falling back to the empty default.
         */
        override fun createFromParcel(parcel: Parcel) = ThirdAppInfo(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<ThirdAppInfo?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdAppInfo> = Creator()
    }
}
