/*
 * Holds page metadata (page number, page size and total), mapped from JSON by Gson field names and
 * passable as a Parcelable; the fields are mutable and default to 0.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField

@Keep
data class Paging(
  @JsonField("pageNumber")
  var pageNumber: Int = 0,
  @JsonField("pageSize")
  var pageSize: Int = 0,
  @JsonField("total")
  var total: Int = 0
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Paging) return false
    if (pageNumber != other.pageNumber) return false
    if (pageSize != other.pageSize) return false
    if (total != other.total) return false
    return true
  }

  /**
   * All three fields feed the hash with a 31 multiplier, so pages that are equal under equals also
   * hash equal.
   */
  override fun hashCode(): Int {
    var result = pageNumber
    result = 31 * result + pageSize
    result = 31 * result + total
    return result
  }

  override fun toString(): String {
    return "Paging(pageNumber=$pageNumber, pageSize=$pageSize, total=$total)"
  }

  /**
   * Three ints in a fixed order; createFromParcel reads them back by position, so reordering
   * either side silently swaps the fields.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(pageNumber)
    parcel.writeInt(pageSize)
    parcel.writeInt(total)
  }

  @Suppress("unused")
  companion object CREATOR : Parcelable.Creator<Paging> {
    override fun createFromParcel(parcel: Parcel): Paging {
      return Paging(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<Paging?> {
      return arrayOfNulls(size)
    }
  }
}
