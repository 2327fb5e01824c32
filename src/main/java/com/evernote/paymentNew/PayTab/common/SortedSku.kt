/*
 * Holds one SKU sorting entry (term, recurring and selected flags, recommend text), read from JSON
 * through its Gson field names and passed between Android components as a Parcelable.
 */
package com.evernote.paymentNew.PayTab.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SortedSku(
    @SerializedName(value = "term")
    val term: String? = null,

    @SerializedName(value = "recurring")
    val recurring: Boolean = false,

    @SerializedName(value = "selected")
    val selected: Boolean = false,

    @SerializedName(value = "recommendText")
    val recommendText: String? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order, with each boolean stored as 1 or 0. createFromParcel
     * reads them back in the same order, so the two methods must always change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(term)
        dest.writeInt(if (recurring) 1 else 0)
        dest.writeInt(if (selected) 1 else 0)
        dest.writeString(recommendText)
    }

    companion object CREATOR: Parcelable.Creator<SortedSku> {
        override fun createFromParcel(parcel: Parcel) = SortedSku(
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<SortedSku?> = arrayOfNulls(size)
    }
}
