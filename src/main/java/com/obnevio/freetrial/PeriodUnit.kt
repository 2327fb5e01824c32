/*
 * Enumerates billing periods with the numeric codes 1, 2 and 3. Gson maps the JSON values "1" to
 * "3" onto the constants, while parcels carry the constant's name.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class PeriodUnit(val value: Int):Parcelable {
    //1 day, 2 month, 3 year
    @SerializedName(value = "1") DAILY(1),
    @SerializedName(value = "2") MONTHLY(2),
    @SerializedName(value = "3") YEARLY(3);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the enum name, which createFromParcel restores with valueOf, so renaming a
        // constant breaks reading parcels written before the rename.
        parcel.writeString(this.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PeriodUnit> {
        override fun createFromParcel(parcel: Parcel): PeriodUnit {
            return PeriodUnit.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PeriodUnit?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun findPeriodUnit(unit: Int): PeriodUnit {
            return when (unit) {
                1 -> DAILY
                2 -> MONTHLY
                else -> YEARLY
            }
        }
    }
}
