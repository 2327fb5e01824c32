/*
 * Enumerates the service levels with their wire strings. Gson uses the SerializedName strings,
 * parcels carry the constant name through toString and valueOf, and fromValue and findLevel turn
 * loose strings into a level, falling back to PLUS.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class PurchaseLevel(val value: String): Parcelable {
    @SerializedName(value = "basic") BASIC("basic"),
    @SerializedName(value = "plus") PLUS("plus"),
    /**
     * The constant is named PRE, but its JSON string and value are "premium".
     */
    @SerializedName(value = "premium") PRE("premium"),
    @SerializedName(value = "pro") PRO("pro"),
    @SerializedName(value = "super_vip") SUPER_VIP("super_vip");


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurchaseLevel> {
        override fun createFromParcel(parcel: Parcel): PurchaseLevel {
            return PurchaseLevel.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PurchaseLevel?> {
            return arrayOfNulls(size)
        }

        /**
         * Matching is exact and case-sensitive. "premium" and "pre" both give PRE, and "super_vip"
         * and "svip" both give SUPER_VIP. "basic" has no branch, so, like any unlisted string such
         * as "Pro", it returns PLUS.
         */
        fun fromValue(level: String): PurchaseLevel {
            return when (level) {
                "super_vip" -> {
                    SUPER_VIP
                }
                "premium" -> {
                    PRE
                }
                "pre" -> {
                    PRE
                }
                "pro" -> {
                    PRO
                }
                "plus" -> {
                    PLUS
                }
                "svip" -> {
                    SUPER_VIP
                }
                else -> {
                    PLUS
                }
            }
        }

        @JvmStatic
        fun findLevel(level: String): PurchaseLevel {
            return fromValue(level)
        }
    }
}
