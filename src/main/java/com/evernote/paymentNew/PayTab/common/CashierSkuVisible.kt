/*
 * Holds the optional recurring and one-time Sku entries read from JSON through Gson and passes
 * them between Android components as a Parcelable. Each entry is written as an int presence flag
 * followed by its Sku fields, and the creator reads them back in the same order.
 */
package com.evernote.paymentNew.PayTab.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CashierSkuVisible(@com.google.gson.annotations.SerializedName("recurring") var recurring: Sku? = null,
                             @com.google.gson.annotations.SerializedName("oneTime") var oneTime: Sku? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order matters: recurring goes first, then oneTime. For example, with only oneTime set the
     * parcel gets 0, then 1, then the six Sku ints.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        recurring?.run {
            out.writeInt(1)
            this.writeToParcel(out, i)
        } ?: out.writeInt(0)
        oneTime?.run {
            out.writeInt(1)
            this.writeToParcel(out, i)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CashierSkuVisible> = CashierSkuVisibleCreator()
    }

    class CashierSkuVisibleCreator : Parcelable.Creator<CashierSkuVisible> {
        override fun createFromParcel(parcel: Parcel): CashierSkuVisible {
            val recurring = parcel.readInt()
            // A zero flag means no Sku bytes follow, so the reader must not call Sku.CREATOR in
            // that case.
            val sku2 = if (recurring != 0) Sku.CREATOR.createFromParcel(parcel) else null
            val onetime = parcel.readInt()
            val sku1 = if (onetime != 0) Sku.CREATOR.createFromParcel(parcel) else null
            return CashierSkuVisible(sku2 , sku1 )
        }

        override fun newArray(size: Int): Array<CashierSkuVisible?> {
            return arrayOfNulls(size)
        }

    }
}
