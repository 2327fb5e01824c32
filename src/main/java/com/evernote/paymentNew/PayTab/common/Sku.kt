/*
 * Describes which subscription periods a SKU offers as six boolean flags, mapped from JSON keys
 * that begin with digits and carried between components as a Parcelable. Each flag is stored as
 * one int, 1 for true and 0 for false. SkuCreator reads the six ints back by position, in the
 * constructor's order.
 */
package com.evernote.paymentNew.PayTab.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Sku(
    @com.google.gson.annotations.SerializedName("10yearSku") val tenYearSku: Boolean = false,
    @com.google.gson.annotations.SerializedName("5yearSku") val fiveYearSku: Boolean = false,
    @com.google.gson.annotations.SerializedName("3yearSku") val threeYearSku: Boolean = false,
    @com.google.gson.annotations.SerializedName("2yearSku") val twoYearSku: Boolean = false,
    @com.google.gson.annotations.SerializedName("yearSku") val yearSku: Boolean,
    @com.google.gson.annotations.SerializedName("monthSku") val monthSku: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the argument order in SkuCreator.createFromParcel, since the
     * values carry no names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (tenYearSku) 1 else 0)
        out.writeInt(if (fiveYearSku) 1 else 0)
        out.writeInt(if (threeYearSku) 1 else 0)
        out.writeInt(if (twoYearSku) 1 else 0)
        out.writeInt(if (yearSku) 1 else 0)
        out.writeInt(if (monthSku) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sku> = SkuCreator()
    }

    class SkuCreator : Parcelable.Creator<Sku> {
        override fun createFromParcel(`in`: Parcel): Sku {
            // Any non-zero int reads as true, so a parcel holding 1,0,0,0,1,0 yields an Sku with
            // tenYearSku and yearSku set.
            val sku = Sku(
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0
            )
            return sku
        }

        override fun newArray(size: Int): Array<Sku?> {
            return arrayOfNulls(size)
        }
    }
}
