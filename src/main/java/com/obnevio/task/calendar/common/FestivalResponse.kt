/*
 * Carries a festival-list response (a result code, a year and a list of FestivalProto) and lets it
 * pass between Android components as a Parcelable. writeToParcel writes each nullable field as a
 * presence flag, 0 or 1, followed by its value only when present. CREATOR.createFromParcel reads
 * the fields back in the same order, so the two methods must stay in lockstep.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.task.task.model.FestivalProto

@Keep
data class FestivalResponse(
    val code: Int? = null,
    val year: Int? = null,
    val data: List<FestivalProto>? = null
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FestivalResponse) return false
    if (code != other.code) return false
    if (year != other.year) return false
    if (data != other.data) return false
    return true
  }

  override fun hashCode(): Int {
    var result = code?.hashCode() ?: 0
    result = 31 * result + (year?.hashCode() ?: 0)
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "FestivalResponse(code=$code, year=$year, " +
        "data=$data)"
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    if (code == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(code)
    }
    if (year == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(year)
    }
    // The list is written as flag, size, then each FestivalProto inline through its own
    // writeToParcel, so reading depends on FestivalProto.CREATOR consuming exactly what that
    // wrote.
    if (data == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(data.size)
      for (proto in data) {
        proto.writeToParcel(dest, flags)
      }
    }
  }

  @Suppress("unused")
  companion object CREATOR : Parcelable.Creator<FestivalResponse> {
    override fun createFromParcel(parcel: Parcel): FestivalResponse {
      // Constructor arguments are evaluated left to right, so each flag is read before its value,
      // matching the write order.
      return FestivalResponse(
          if (parcel.readInt() != 0) parcel.readInt() else null,
          if (parcel.readInt() != 0) parcel.readInt() else null,
          if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<FestivalProto>(size)
            for (i in 0 until size) {
              list.add(FestivalProto.CREATOR.createFromParcel(parcel))
            }
            list
          } else null,
      )
    }

    override fun newArray(size: Int): Array<FestivalResponse?> {
      return arrayOfNulls(size)
    }
  }
}
