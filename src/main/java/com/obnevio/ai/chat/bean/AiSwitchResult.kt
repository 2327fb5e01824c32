/*
 * Holds an optional switch value as a string and parcels it as a single string entry.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiSwitchResult(val switchOn: String? = null) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(switchOn)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<AiSwitchResult> {
    override fun createFromParcel(parcel: Parcel): AiSwitchResult {
      // A null switchOn written by writeString comes back as null here.
      return AiSwitchResult(parcel.readString())
    }

    override fun newArray(size: Int): Array<AiSwitchResult?> {
      return arrayOfNulls(size)
    }
  }

}
