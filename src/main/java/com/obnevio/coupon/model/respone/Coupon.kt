/*
 * Coupon data that can travel in a Parcel. writeToParcel writes the fields in declaration order,
 * and CouponCreator reads them back in exactly that order, so both sides must change together.
 * Only couponType gets an explicit presence flag; the other nullable fields rely on Parcel's own
 * null string handling.
 */
package com.obnevio.coupon.model.respone

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.obnevio.coupon.model.CouponType

@Keep
data class Coupon(
    val couponCode: String? = null,
    val couponName: String? = null,
    val couponType:  CouponType? = null,
    val activityRule: String? = null,
    val couponPresent: Long,
    val startTime: Long,
    val membershipType: String? = null,
    val serviceLevel:String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(couponCode)
        out.writeString(couponName)
        // The 0/1 int lets the reader tell a missing type from a present one; when present,
        // CouponType then writes its name.
        if (couponType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            couponType.writeToParcel(out, flags)
        }
        out.writeString(activityRule)
        out.writeLong(couponPresent)
        out.writeLong(startTime)
        out.writeString(membershipType)
        out.writeString(serviceLevel)
    }

    class CouponCreator : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel.readString(), parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CouponType.CREATOR.createFromParcel(parcel)
                }, parcel.readString(), parcel.readLong(), parcel.readLong(),
                parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coupon> = CouponCreator()
    }
}
