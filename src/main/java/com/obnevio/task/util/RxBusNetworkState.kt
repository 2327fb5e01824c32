/*
 * Carries a single network-availability flag as a Parcelable, which is written to the parcel as an
 * int.
 */
package com.obnevio.task.util

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RxBusNetworkState(
  val available: Boolean
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(if (available) 1 else 0)
  }

  companion object CREATOR : Parcelable.Creator<RxBusNetworkState> {
    override fun createFromParcel(parcel: Parcel): RxBusNetworkState {
      // writeToParcel stores 1 for true and 0 for false, and any nonzero int read back here
      // becomes true.
      return RxBusNetworkState(parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<RxBusNetworkState?> {
      return arrayOfNulls(size)
    }
  }
}
