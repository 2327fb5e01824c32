/*
 * Describes one banner variant as a main colour string and an ordered list of image pairs. It
 * writes to a Parcel the string, then the list size, then each FreeTrialBannerImageList in order,
 * and createFromParcel reads them back in that same order.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.ArrayList

@Keep
data class FreeTrialBannerItem(
    val mainColor: String,
    val images: List<FreeTrialBannerImageList> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mainColor)
        parcel.writeInt(images.size)
        images.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialBannerItem> {
        override fun createFromParcel(parcel: Parcel): FreeTrialBannerItem {
            // readString returns a nullable type, and the !! turns a null read into a
            // NullPointerException rather than letting a null mainColor through.
            val mainColor = parcel.readString()!!
            val count = parcel.readInt()
            val images = ArrayList<FreeTrialBannerImageList>(count)
            for (i in 0 until count) {
                images.add(FreeTrialBannerImageList.CREATOR.createFromParcel(parcel))
            }
            return FreeTrialBannerItem(mainColor, images)
        }

        override fun newArray(size: Int): Array<FreeTrialBannerItem?> {
            return arrayOfNulls(size)
        }
    }

}
