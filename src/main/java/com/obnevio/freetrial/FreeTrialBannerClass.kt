/*
 * Holds optional banner items for four service levels, parsed by Gson (the JSON key super_vip maps
 * to superVip) and passed around as a Parcelable. Each slot is written as an int flag, followed by
 * the item's own parcel data when the slot is non-null. createFromParcel reads the slots back in
 * the same plus, premium, pro, superVip order, so the two methods must stay in step.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FreeTrialBannerClass(
    val plus: FreeTrialBannerItem?,
    val premium: FreeTrialBannerItem?,
    val pro: FreeTrialBannerItem?,
    @SerializedName("super_vip") val superVip: FreeTrialBannerItem?,
)  : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag of 0 marks a null slot; a flag of 1 means item data follows.
        if (plus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            plus.writeToParcel(parcel, flags)
        }
        if (premium == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            premium.writeToParcel(parcel, flags)
        }
        if (pro == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pro.writeToParcel(parcel, flags)
        }
        if (superVip == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            superVip.writeToParcel(parcel, flags)
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialBannerClass> {
            override fun createFromParcel(parcel: Parcel): FreeTrialBannerClass {
                // 每项前有一个标记位，0 表示该项为空
                return FreeTrialBannerClass(
                    if (parcel.readInt() == 0) null else FreeTrialBannerItem.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FreeTrialBannerItem.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FreeTrialBannerItem.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FreeTrialBannerItem.CREATOR.createFromParcel(parcel))
            }

            /**
             * Used by the Parcelable framework to build typed arrays.
             */
            override fun newArray(size: Int): Array<FreeTrialBannerClass?> {
                return arrayOfNulls(size)
            }
    }
}
