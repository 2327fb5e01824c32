/*
 * Carries one comment with its avatar and nickname, all defaulting to empty strings, and parcels
 * them as three strings in the order comment, avatar, nickName.
 */
package com.obnevio.freetrial

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FreeTrialComment(
    @SerializedName("comment") val comment: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("nickName") val nickName: String = ""
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment)
        parcel.writeString(avatar)
        parcel.writeString(nickName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreeTrialComment> {
        override fun createFromParcel(parcel: Parcel): FreeTrialComment {
            // The arguments are read left to right, so the three readString calls line up with the
            // write order. Each !! throws if a null string comes back.
            return FreeTrialComment(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FreeTrialComment?> {
            return arrayOfNulls(size)
        }
    }
}
