/*
 * Carries one calendar event's identity, timing and tap position to listeners and across Parcel
 * boundaries. Equality and hashing use only guid, so messages with the same guid but different
 * times collapse in sets and maps. writeToParcel and EventMessageCreator must write and read the
 * 17 constructor fields in the same order and widths. obj is not parcelled, so it is null after a
 * round trip.
 */
package com.obnevio.task.calendar.day.processor

import android.os.Parcel
import android.os.Parcelable
import com.obnevio.task.calendar.common.ViewType

class EventMessage(
  var viewType: Int,

  var eventType: Long,
  var id: Long,
  var guid: String,
  var eventRuleGuid: String,
  var dueTimeInRule: Long,
  var isFinished: Boolean,
  var x: Int,
  var y: Int,
  var selectedTimeMillis: Long,
  var startTimeMillis: Long,
  var endTimeMillis: Long,
  var isAllDay: Boolean,
  var eventNatureType: Int,
  var lastStartTimeMillis: Long,
  var lastEndTimeMillis: Long,
  var extraLong: Long

) : Parcelable {

  /**
   * 通知外部的对象
   */
  var obj: Any? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing classes means an instance of a subclass never equals an instance of the base
    // class.
    if (javaClass != other?.javaClass) return false
    val p = other as EventMessage

    if (guid != p.guid) return false

    return true
  }

  /**
   * The hash uses guid alone to stay consistent with equals.
   */
  override fun hashCode(): Int {
    return guid.hashCode()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Booleans are written as 1 or 0 ints. The write order here is the read order in
   * createFromParcel, so adding a field means changing both places.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(viewType)
    out.writeLong(eventType)
    out.writeLong(id)
    out.writeString(guid)
    out.writeString(eventRuleGuid)
    out.writeLong(dueTimeInRule)
    out.writeInt(if (isFinished) 1 else 0)
    out.writeInt(x)
    out.writeInt(y)
    out.writeLong(selectedTimeMillis)
    out.writeLong(startTimeMillis)
    out.writeLong(endTimeMillis)
    out.writeInt(if (isAllDay) 1 else 0)
    out.writeInt(eventNatureType)
    out.writeLong(lastStartTimeMillis)
    out.writeLong(lastEndTimeMillis)
    out.writeLong(extraLong)
  }

  override fun toString(): String {
    return "EventMessage(" +
            "viewType=$viewType, eventType=$eventType, id=$id, guid=$guid, " +
            "eventRuleGuid=$eventRuleGuid, dueTimeInRule=$dueTimeInRule, isFinished=$isFinished, " +
            "x=$x, y=$y, " +
            "selectedTimeMillis=$selectedTimeMillis, " +
            "startTimeMillis=$startTimeMillis, endTimeMillis=$endTimeMillis, isAllDay=$isAllDay, " +
            "eventNatureType=$eventNatureType, " +
            "lastStartTimeMillis=$lastStartTimeMillis, lastEndTimeMillis=$lastEndTimeMillis, " +
            "extraLong=$extraLong)"
  }

  /**
   * Defaults: DAY view, id -1, eventNatureType 1, and every time set to 0.
   */
  constructor() : this(ViewType.DAY.value, 0, -1, "", "", 0, false, 0, 0, 0, 0, 0, false, 1, 0, 0, 0)

  companion object {
    // @JvmField exposes CREATOR as a static field, which is where the Parcelable machinery looks
    // for it.
    @JvmField
    val CREATOR: Parcelable.Creator<EventMessage> = EventMessageCreator()
  }

  class EventMessageCreator : Parcelable.Creator<EventMessage> {
    override fun createFromParcel(parcel: Parcel): EventMessage {
      // Both strings are asserted non-null and throw NullPointerException if the parcel holds null
      // at those positions.
      return EventMessage(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong()
      )
    }

    override fun newArray(size: Int): Array<EventMessage?> {
      return arrayOfNulls(size)
    }
  }
}
