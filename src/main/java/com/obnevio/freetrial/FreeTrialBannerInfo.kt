/*
 * Holds the free-trial banner setup: an auto-scroll duration, the per-level banners and two
 * comment lists, read from JSON and passed around as a Parcelable. getBanner picks one
 * FreeTrialBannerItem for a PurchaseLevel. writeToParcel and createFromParcel share one fixed
 * layout: the duration int, the banner record, then each comment list as a count followed by that
 * many FreeTrialComment records.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class FreeTrialBannerInfo(
    @SerializedName("banner_auto_scroll_duration") val autoScrollDuration: Int = 3,
    @SerializedName("banner") val banner: FreeTrialBannerClass,
    @SerializedName("commentZh") val commentZh: List<FreeTrialComment> = emptyList(),
    @SerializedName("commentEn") val commentEn: List<FreeTrialComment> = emptyList()
) : Parcelable {

    /**
     * PLUS, PRE, PRO and SUPER_VIP map to their own banner fields, and any other level returns
     * null.
     */
    fun getBanner(level: PurchaseLevel): FreeTrialBannerItem? {
        return when (level) {
            PurchaseLevel.PLUS -> banner.plus
            PurchaseLevel.PRE -> banner.premium
            PurchaseLevel.PRO -> banner.pro
            PurchaseLevel.SUPER_VIP -> banner.superVip
            else -> null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(autoScrollDuration)
        banner.writeToParcel(parcel, flags)
        // Each list is written after its size, so the reader can tell where commentZh ends and
        // commentEn begins. An empty list writes only 0.
        parcel.writeInt(commentZh.size)
        commentZh.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(commentEn.size)
        commentEn.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialBannerInfo> {
        override fun createFromParcel(parcel: Parcel): FreeTrialBannerInfo {
            val autoScrollDuration = parcel.readInt()
            val banner = FreeTrialBannerClass.CREATOR.createFromParcel(parcel)
            val zhCount = parcel.readInt()
            // Capacity is set to the count that was read. For zhCount 0 the loop never runs, and
            // the result is an empty list.
            val commentZh = ArrayList<FreeTrialComment>(zhCount)
            for (i in 0 until zhCount) {
                commentZh.add(FreeTrialComment.CREATOR.createFromParcel(parcel))
            }
            val enCount = parcel.readInt()
            val commentEn = ArrayList<FreeTrialComment>(enCount)
            for (i in 0 until enCount) {
                commentEn.add(FreeTrialComment.CREATOR.createFromParcel(parcel))
            }
            return FreeTrialBannerInfo(autoScrollDuration, banner, commentZh, commentEn)
        }

        override fun newArray(size: Int): Array<FreeTrialBannerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
