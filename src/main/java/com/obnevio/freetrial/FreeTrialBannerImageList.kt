/*
 * Pairs the "2x" and "3x" variants of one banner image and moves them through a Parcel by handing
 * each to FreeTrialBannerImage's own write and create methods.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FreeTrialBannerImageList(
    @SerializedName("2x")
    val image2: FreeTrialBannerImage,
    @SerializedName("3x")
    val image3: FreeTrialBannerImage
) : Parcelable {

    /**
     * No count or marker is written, so the reader must take exactly two FreeTrialBannerImage
     * records, image2 first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        image2.writeToParcel(parcel, flags)
        image3.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialBannerImageList> {
        override fun createFromParcel(parcel: Parcel): FreeTrialBannerImageList {
            // Kotlin evaluates arguments left to right, so the first record read becomes image2
            // and the second becomes image3, matching writeToParcel.
            return FreeTrialBannerImageList(
                FreeTrialBannerImage.CREATOR.createFromParcel(parcel),
                FreeTrialBannerImage.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FreeTrialBannerImageList?> {
            return arrayOfNulls(size)
        }
    }
}
