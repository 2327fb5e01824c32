/*
 * Describes a schedule share, with a share ID, the organizer's user ID and the attendee list, for
 * Gson and for Android Parcels. The parcel layout is shareId, organizerId, the attendee count,
 * then each attendee's own bytes, and createFromParcel reads it in that order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as AccessibilityHelper

/**
 * desc   : 日程共享实体
 */
@Keep
data class ScheduleShareEntity(
    /** 共享ID */
    @AccessibilityHelper("shareId")
    val shareId: String,
    /** 创建者的用户ID */
    @AccessibilityHelper("userId")
    var organizerId: String = "",
    /** 共享人列表 */
    @AccessibilityHelper("members")
    var attendees: List<ScheduleAttendee> = emptyList()
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(shareId)
        writeString(organizerId)
        attendees.let {
            writeInt(it.size)
            // Attendees are written without per-item null flags, so every item must be non-null
            // and the reader assumes exactly the written count.
            it.forEach { item -> item.writeToParcel(out, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<ScheduleShareEntity> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            ScheduleShareEntity(
                readString()!!,
                readString()!!,
                (0 until readInt()).map { _ ->
                    ScheduleAttendee.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<ScheduleShareEntity?> = arrayOfNulls(size)
    }
}
