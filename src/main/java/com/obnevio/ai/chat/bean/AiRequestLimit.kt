/*
 * Bundles an optional request-limit payload with an optional common status for passing through a
 * Parcel, using the same flag-then-value layout for both fields in a fixed order.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiRequestLimit(
        val data: RequestLimit? = null,
        val status: CommonResponseStatus? = null
) : Parcelable {

  // Each nullable field is preceded by a flag: 0 when absent, 1 when present.
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    val data = this.data
    if (data == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      data.writeToParcel(parcel, flags)
    }
    val status = this.status
    if (status == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // Status is written last, so createFromParcel must read its flag second.
      status.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<AiRequestLimit> {
    override fun createFromParcel(parcel: Parcel): AiRequestLimit {
      // If both fields are null, the parcel holds just two zero ints and no nested CREATOR is
      // called.
      return AiRequestLimit(
          if (parcel.readInt() == 0) null else RequestLimit.CREATOR.createFromParcel(parcel),
          if (parcel.readInt() != 0) CommonResponseStatus.CREATOR.createFromParcel(parcel) else null
      )
    }

    override fun newArray(size: Int): Array<AiRequestLimit?> {
      return arrayOfNulls(size)
    }
  }
}
