/*
 * Holds a versioned list of purchase items decoded by Gson and lets callers pick the first
 * eligible item for a trial level. getPurchaseItem is the single lookup, and purchaseEligible only
 * checks whether it found something. Parceling is written by hand: writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, presence flags included,
 * and each item is handed to FreeTrialPurchaseItem's own parcel code.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FreeTrialPurchase(
        var version: Int? = null,
        @SerializedName(value = "unITunes") val android: List<FreeTrialPurchaseItem>? = listOf()
) : Parcelable {

    /**
     * Returns the first item in list order that is eligible and whose purchaseLevel and
     * nextPeriodUnit equal the level's level and periodUnit; it returns null when the list is null
     * or empty, or when no item matches.
     */
    fun getPurchaseItem(level: TrialLevel): FreeTrialPurchaseItem? {
        return android?.firstOrNull {
            it.purchaseEligible && it.purchaseLevel == level.level && it.nextPeriodUnit == level.periodUnit
        }
    }

    fun purchaseEligible(level: TrialLevel): Boolean = getPurchaseItem(level) != null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Each nullable value is preceded by a presence flag
            val currentVersion = version
            if (currentVersion == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(currentVersion)
            }
            if (android == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The size is written before the items so createFromParcel knows how many items to
                // read back.
                writeInt(android.size)
                for (item in android) {
                    item.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialPurchase> {
        override fun createFromParcel(parcel: Parcel): FreeTrialPurchase {
            val version = if (parcel.readInt() == 0) null else parcel.readInt()
            var items: ArrayList<FreeTrialPurchaseItem>? = null
            // A zero flag means the list was null, so no size follows it.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                items = ArrayList(size)
                for (i in 0 until size) {
                    items.add(FreeTrialPurchaseItem.CREATOR.createFromParcel(parcel))
                }
            }
            return FreeTrialPurchase(version, items)
        }

        override fun newArray(size: Int): Array<FreeTrialPurchase?> {
            return arrayOfNulls(size)
        }
    }
}
