/*
 * Wraps one scenario name so it can be passed through a Parcel as a single string.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiParseTextParam(
        val scenarioName: String
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(scenarioName)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<AiParseTextParam> {
    override fun createFromParcel(parcel: Parcel): AiParseTextParam {
      // Reads back the one string that writeToParcel wrote; the constructor requires it to be
      // non-null.
      return AiParseTextParam(parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<AiParseTextParam?> {
      return arrayOfNulls(size)
    }
  }
}
