/*
 * Carries a single nullable status int that can be sent through a Parcel. It is written as a
 * presence flag and, when non-null, the value itself. The Parcel constructor returns null when the
 * flag is 0, so a null status survives a round trip unchanged.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RegistrationResult(
    val status: Int? = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int tells whether the nullable value follows
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegistrationResult> {
        override fun createFromParcel(parcel: Parcel): RegistrationResult {
            return RegistrationResult(parcel)
        }

        override fun newArray(size: Int): Array<RegistrationResult?> {
            return arrayOfNulls(size)
        }
    }

}
