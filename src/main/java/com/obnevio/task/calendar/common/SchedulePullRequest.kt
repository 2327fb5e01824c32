/*
 * Describes a paged pull of schedule events: the sync point, the calendar, page size and number,
 * and an API version. reset puts the mutable fields back to their constructor defaults so the same
 * object can start a fresh pull. The parcel methods write and read the five fields in one fixed
 * order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.task.calendar.common.ScheduleConstant.DEFAULT_CALENDAR
import com.google.gson.annotations.SerializedName as JsonField

@Keep
data class SchedulePullRequest(
    @field:JsonField("lastSyncTime")
    var lastSyncTime: Long = 0,
    @field:JsonField("calendarId")
    var calendarId: String = DEFAULT_CALENDAR,
    var pageSize: Int = 200,
    var pageNumber: Int = 1,
    val apiVersion: String = "v3"
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * apiVersion is a val and stays as is; the other four return to 0, the default calendar, 200
     * and 1.
     */
    fun reset() {
        lastSyncTime = 0L
        pageNumber = 1
        pageSize = 200
        calendarId = DEFAULT_CALENDAR
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(lastSyncTime)
        dest.writeString(calendarId)
        dest.writeInt(pageSize)
        dest.writeInt(pageNumber)
        dest.writeString(apiVersion)
    }

    class Creator : Parcelable.Creator<SchedulePullRequest> {
        override fun createFromParcel(source: Parcel): SchedulePullRequest {
            // Reads back in write order: long, string, int, int, string. A null string at either
            // string position makes !! throw.
            return SchedulePullRequest(
                source.readLong(),
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SchedulePullRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SchedulePullRequest> = Creator()
    }
}
