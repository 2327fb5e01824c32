/*
 * Four coupon types, parcelled as the constant's name string; Coupon embeds this form inside its
 * own parcel after a presence flag.
 */
package com.obnevio.coupon.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
enum class CouponType : Parcelable {
    COUPON_TYPE_UNKNOWN,

    DEDUCTION,

    DISCOUNT,

    FULL_DISCOUNT;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
    }

    class CouponTypeCreator : Parcelable.Creator<CouponType> {
        override fun createFromParcel(parcel: Parcel): CouponType {
            // The string must match a constant name exactly; a null string or an unknown name
            // throws instead of yielding a default such as COUPON_TYPE_UNKNOWN.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CouponType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponType> = CouponTypeCreator()
    }

}
