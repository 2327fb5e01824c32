/*
 * A parcelable pair of purchase level and period unit, defaulting to PLUS and YEARLY.
 * writeToParcel writes the level and then the unit, and the creator reads them back in that same
 * order, so the two must change together.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TrialLevel constructor(
        var level: PurchaseLevel = PurchaseLevel.PLUS,
        var periodUnit: PeriodUnit = PeriodUnit.YEARLY
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        level.writeToParcel(out, flags)
        periodUnit.writeToParcel(out, flags)
    }

    class TrialLevelCreator : Parcelable.Creator<TrialLevel> {
        override fun createFromParcel(parcel: Parcel): TrialLevel {
            return TrialLevel(PurchaseLevel.CREATOR.createFromParcel(parcel), PeriodUnit.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TrialLevel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrialLevel> = TrialLevelCreator()
    }
}
