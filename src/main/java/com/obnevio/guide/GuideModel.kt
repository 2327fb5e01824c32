/*
 * Holds one welcome-guide page as three resource IDs (image, title, description) and makes it
 * Parcelable by hand.
 */
package com.obnevio.guide

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
data class GuideModel(@DrawableRes val image: Int, @StringRes val title: Int, @StringRes val desc: Int) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three ints in a fixed order, and createFromParcel reads them back in that same
     * order. Changing one side without the other would swap fields silently.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeInt(image)
        out.writeInt(title)
        out.writeInt(desc)
    }

    class GuideModelCreator : Parcelable.Creator<GuideModel> {
        override fun createFromParcel(parcel: Parcel): GuideModel {
            return GuideModel(
                image = parcel.readInt(),
                title = parcel.readInt(),
                desc = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GuideModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuideModel> = GuideModelCreator()
    }
}
