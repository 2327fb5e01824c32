/*
 * Describes one purchasable SKU: its price, its billing and free periods, and its service level,
 * plus helpers that format prices for display. Prices are treated as hundredths, so getPrice and
 * getDiscountPriceText divide by 100 and print two decimals. getFirstYearDiscount compares
 * discountPrice with nextChargedPrice. The parcel code writes fields in constructor order, with
 * the enums using their own parcel code and a presence flag before the optional discount, and
 * createFromParcel reads them back in that exact order.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.util.LocaleUtil
import com.google.gson.annotations.SerializedName
import java.util.Locale

@Keep
data class FreeTrialPurchaseItem(
        @SerializedName(value = "sku") val sku: String = "",
        @SerializedName(value = "purchaseEligible") val purchaseEligible: Boolean = false,
        @SerializedName(value = "nextChargedPrice") val nextChargedPrice: Float = 0f,
        //1 day, 2 month, 3 year
        @SerializedName(value = "nextPeriodUnit") val nextPeriodUnit: PeriodUnit = PeriodUnit.YEARLY,
        @SerializedName(value = "freePeriodUnit") val freePeriodUnit: PeriodUnit = PeriodUnit.DAILY,
        @SerializedName(value = "freePeriod") val freePeriod: Int = 0,
        @SerializedName(value = "serviceLevel") val purchaseLevel: PurchaseLevel = PurchaseLevel.PLUS,
        @SerializedName(value = "discountPrice") val discountPrice: Float? = null):Parcelable{

    /**
     * The ratio is discountPrice divided by nextChargedPrice, with a missing discount counted as
     * 0. A Chinese locale shows the ratio in tenths; any other locale shows the percentage saved.
     * For example, discountPrice 1800 and nextChargedPrice 3000 give a ratio of 0.6, shown as
     * "6.0" or "40.0".
     */
    fun getFirstYearDiscount(locale: Locale): String {
        //计算第一年优惠
        val discount = (discountPrice ?: 0f) / nextChargedPrice
        return if (LocaleUtil.isChineseLocale(locale)) {
            String.format("%.1f", 10 * discount)
        } else {
            String.format("%.1f", 100f - 100 * discount)
        }
    }

    /**
     * A nextChargedPrice of 3000 becomes "30.00".
     */
    fun getPrice(): String {
        return String.format("%.2f", nextChargedPrice / 100)
    }

    /**
     * A null discountPrice prints as "0.00".
     */
    fun getDiscountPriceText(): String {
        return String.format("%.2f", (discountPrice ?: 0f)/100)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(sku)
            writeInt(if (purchaseEligible)1 else 0)
            writeFloat(nextChargedPrice)
            nextPeriodUnit.writeToParcel(this, flags)
            freePeriodUnit.writeToParcel(this, flags)
            writeInt(freePeriod)
            purchaseLevel.writeToParcel(this, flags)
            // Presence flag before the optional discount price
            if (discountPrice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(discountPrice)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialPurchaseItem> {
        override fun createFromParcel(parcel: Parcel): FreeTrialPurchaseItem {
            return FreeTrialPurchaseItem(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readFloat(),
                    PeriodUnit.CREATOR.createFromParcel(parcel),
                    PeriodUnit.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    PurchaseLevel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readFloat())
        }

        override fun newArray(size: Int): Array<FreeTrialPurchaseItem?> {
            return arrayOfNulls(size)
        }
    }
}
