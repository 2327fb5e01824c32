/*
 * Four coupon statuses that can cross Android components in a Parcel holding only the constant's
 * name, written by writeToParcel and read back through CREATOR.
 */
package com.obnevio.coupon.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
enum class CouponStatus : Parcelable {
    INIT,

    ACTIVE,

    REDEEM,

    INVALID;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
    }

    class CouponStatusCreator : Parcelable.Creator<CouponStatus> {
        override fun createFromParcel(parcel: Parcel): CouponStatus {
            // valueOf throws for a null string or a name matching no constant, so writer and
            // reader must share these exact names.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CouponStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponStatus> = CouponStatusCreator()
    }

}
