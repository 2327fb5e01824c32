/*
 * Holds an immutable reminder snapshot (id, guid, title, start and end times, all-day flag) that
 * travels between components as a Parcelable. writeToParcel and createFromParcel must agree on the
 * field order: an int, two strings, two longs, then an int.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ReminderEntity(val id: Int,
                          val guid: String,
                          val title: String,
                          val startTime: Long,
                          val endTime: Long,
                          val allDay: Boolean) : Parcelable {

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReminderEntity) return false
    if (id != other.id) return false
    if (guid != other.guid) return false
    if (title != other.title) return false
    if (startTime != other.startTime) return false
    if (endTime != other.endTime) return false
    if (allDay != other.allDay) return false
    return true
  }

  override fun hashCode(): Int {
    var result = id
    result = 31 * result + guid.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + startTime.hashCode()
    result = 31 * result + endTime.hashCode()
    // allDay contributes 1 or 0, consistent with equals, which compares all six fields.
    result = 31 * result + (if (allDay) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "ReminderEntity(id=$id, guid=$guid, title=$title, " +
        "startTime=$startTime, endTime=$endTime, allDay=$allDay)"
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(guid)
    parcel.writeString(title)
    parcel.writeLong(startTime)
    parcel.writeLong(endTime)
    // The Boolean is stored as an int, and createFromParcel treats any nonzero value as true.
    parcel.writeInt(if (allDay) 1 else 0)
  }

  @Suppress("unused")
  companion object CREATOR : Parcelable.Creator<ReminderEntity> {
    override fun createFromParcel(parcel: Parcel): ReminderEntity {
      // guid and title are non-null in the constructor, so the reads assert non-null; a null
      // string at either position throws NullPointerException.
      return ReminderEntity(
          parcel.readInt(),
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readLong(),
          parcel.readLong(),
          parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<ReminderEntity?> {
      return arrayOfNulls(size)
    }
  }
}
