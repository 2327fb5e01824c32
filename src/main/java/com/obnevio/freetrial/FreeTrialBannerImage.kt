/*
 * Carries the English and Chinese banner image strings, mapped from the en and zh JSON keys, and
 * parcels them as two nullable strings.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 试用横幅图片，分中英文两种
 */
@Keep
data class FreeTrialBannerImage(
    @SerializedName("en") val imageEn: String?,
    @SerializedName("zh") val imageZh: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order, English then Chinese, must match the read order in createFromParcel.
        parcel.writeString(imageEn)
        parcel.writeString(imageZh)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialBannerImage> {
        override fun createFromParcel(parcel: Parcel): FreeTrialBannerImage {
            // Arguments are evaluated left to right, so the first string read becomes imageEn.
            return FreeTrialBannerImage(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<FreeTrialBannerImage?> {
            return arrayOfNulls(size)
        }

    }
}
