/*
 * Request body holding one app number, named app in JSON and parcelled as a single int.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as AccessibilityHelper

@Keep
data class AiSwitchGetRequest(
    @AccessibilityHelper("app")
    val app: Int = 7
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(app)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<AiSwitchGetRequest> {
    override fun createFromParcel(parcel: Parcel): AiSwitchGetRequest {
      // Reads back the int that writeToParcel wrote. The default of 7 applies only to constructor
      // calls that omit app, not here.
      return AiSwitchGetRequest(parcel.readInt())
    }

    override fun newArray(size: Int): Array<AiSwitchGetRequest?> {
      return arrayOfNulls(size)
    }
  }
}
