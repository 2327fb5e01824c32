/*
 * Holds one coupon owned by a user and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields in constructor order, and Creator.createFromParcel reads them
 * back in that same order, so adding, removing or reordering a field means changing both together.
 * Each nullable object field is preceded by an int flag, 0 for null and 1 for present.
 * PrivilegeType and VipLevel travel as their enum names, while CouponType and CouponStatus write
 * and read themselves.
 */
package com.obnevio.coupon.model.respone

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.coupon.model.CouponStatus
import com.obnevio.coupon.model.CouponType
import app.privilege.PrivilegeType
import app.privilege.VipLevel

@Keep
data class UserCoupon(
    val couponCode: String? = null, //唯一ID
    val couponName: String? = null, // 优惠券的名字
    val couponType: CouponType? = null, // 优惠券的类型
    val couponPresent: Int = 0, //优惠力度。如满400减200，这里就是200。如果是打8折，这里就是8
    val productType: PrivilegeType? = null, //该优惠券可以异用的产品类型
    val serviceLevel: VipLevel? = null, //可以使用的服务等级
    var couponStatus: CouponStatus? = null, // 优惠券当前状态
    val createTime: Long = 0, //领劵的时间点
    val redeemTime: Long = 0, //兑换的时间
    val expireTime: Long = 0, //过期时间
    val redeemOrderNumber: String? = null, //兑换的订单号
    var selected: Boolean = false //是否被选择中
) : Parcelable {
    /** The coupon's own id: its unique code. */
    val userCouponID: String?
        get() = couponCode

    /** The coupon's state; a used coupon that the server offers again is turned available. */
    var status: CouponStatus?
        get() = couponStatus
        set(value) {
            // Writes straight through to couponStatus with no conversion, so status and
            // couponStatus always hold the same value.
            couponStatus = value
        }

    /**
     * No file descriptors are written, so the mask is 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(couponCode)
        out.writeString(couponName)
        // Flag 0 means null, and the Creator reads nothing more for this field; flag 1 is followed
        // by the type's own parcel data.
        if (couponType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            couponType.writeToParcel(out, flags)
        }
        out.writeInt(couponPresent)
        if (productType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Stored as the constant name and read back with valueOf, so renaming a constant
            // breaks reading a parcel written under the old name.
            out.writeString(productType.name)
        }
        if (serviceLevel == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(serviceLevel.name)
        }
        // Copied to a local because couponStatus is a var, and Kotlin cannot smart-cast a mutable
        // property after a null check.
        val currentStatus = couponStatus
        if (currentStatus == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            currentStatus.writeToParcel(out, flags)
        }
        out.writeLong(createTime)
        out.writeLong(redeemTime)
        out.writeLong(expireTime)
        out.writeString(redeemOrderNumber)
        // Written as 1 for true and 0 for false; the reader treats any nonzero value as true.
        out.writeInt(if (selected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCoupon> = Creator()
    }

    class Creator : Parcelable.Creator<UserCoupon> {
        override fun createFromParcel(parcel: Parcel): UserCoupon {
            // Arguments are positional, so their order must match both the constructor and the
            // write order in writeToParcel.
            return UserCoupon(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CouponType.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The !! throws if the name is null after flag 1, which writeToParcel never
                    // writes.
                    PrivilegeType.valueOf(parcel.readString()!!)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    VipLevel.valueOf(parcel.readString()!!)
                },
                if (parcel.readInt() == 0) null else CouponStatus.CREATOR.createFromParcel(parcel),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of nulls of the requested size, for unparceling arrays.
         */
        override fun newArray(size: Int): Array<UserCoupon?> {
            return arrayOfNulls(size)
        }
    }
}
