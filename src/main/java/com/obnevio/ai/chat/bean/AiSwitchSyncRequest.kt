/*
 * Request body reporting an app number and a switch value, sent with the JSON keys app and
 * switchOn and parcelled as an int followed by a string.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as AccessibilityHelper

@Keep
data class AiSwitchSyncRequest(
    @AccessibilityHelper("app")
    val app: Int = 7,

    @AccessibilityHelper("switchOn")
    val switchOn: String?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(app)
    parcel.writeString(switchOn)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<AiSwitchSyncRequest> {
    override fun createFromParcel(parcel: Parcel): AiSwitchSyncRequest {
      // Reads in write order, the int first and then the string. A null switchOn survives the
      // round trip because the field is nullable.
      return AiSwitchSyncRequest(parcel.readInt(), parcel.readString())
    }

    override fun newArray(size: Int): Array<AiSwitchSyncRequest?> {
      return arrayOfNulls(size)
    }
  }
}
