/*
 * Holds one event attendee and converts it among three forms: Gson JSON through the serialized key
 * names, a database row through the attendee_* column names, and a Parcel. fromCursor and
 * toContentValues use the same column names, so a row written from one instance can be read back
 * into another. Parcel writing and reading follow one fixed field order, and the permission value
 * is handed to EventRight's own parcel code.
 */
package com.obnevio.task.calendar.common

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendee(
        @SerializedName("userId")
        var attendeeId: String = "",
        @SerializedName("nickname")
        var attendeeName: String? = null,
        @SerializedName("email")
        var attendeeEmail: String? = null,
        @SerializedName("avatar")
        var attendeeAvatar: String? = null,
        @SerializedName("mod")
        var eventRight: EventRight = EventRight.DEFAULT

) : Parcelable {

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleAttendee> = object : Parcelable.Creator<ScheduleAttendee> {
            override fun createFromParcel(parcel: Parcel): ScheduleAttendee {
                return ScheduleAttendee(parcel)
            }

            override fun newArray(size: Int): Array<ScheduleAttendee?> {
                return arrayOfNulls(size)
            }
        }

        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): ScheduleAttendee? {
            // Any exception thrown while reading the row is caught, so a failure yields null
            // instead of propagating, and callers must handle a null attendee.
            return runCatching {
                val attendeeId = cursor.getString(cursor.getColumnIndex("attendee_id"))
                val attendeeName = cursor.getString(cursor.getColumnIndex("attendee_name"))
                val attendeeEmail = cursor.getString(cursor.getColumnIndex("attendee_email"))
                val attendeeAvatar = cursor.getString(cursor.getColumnIndex("attendee_avatar"))
                val eventRight = EventRight.parse(cursor.getString(cursor.getColumnIndex("attendee_right")))

                ScheduleAttendee(attendeeId, attendeeName, attendeeEmail, attendeeAvatar, eventRight)
            }.getOrNull()
        }
    }

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        // An empty id leaves the attendee_id key out of the returned values entirely instead of
        // storing an empty string.
        if (attendeeId.isNotEmpty()) {
            values.put("attendee_id", attendeeId)
        }
        // Null and empty text both become an explicit SQL NULL, so an attendeeName of "" comes
        // back from fromCursor as null.
        attendeeName.takeIf { !it.isNullOrEmpty() }
                ?.let { values.put("attendee_name", it) }
                ?: values.putNull("attendee_name")
        attendeeEmail.takeIf { !it.isNullOrEmpty() }
                ?.let { values.put("attendee_email", it) }
                ?: values.putNull("attendee_email")
        attendeeAvatar.takeIf { !it.isNullOrEmpty() }
                ?.let { values.put("attendee_avatar", it) }
                ?: values.putNull("attendee_avatar")
        return values
    }

    /**
     * Reads in the order writeToParcel writes: id, name, email, avatar, then the permission value;
     * the !! on the id holds because attendeeId is non-null when it is written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            EventRight.CREATOR.createFromParcel(parcel))

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(attendeeId)
            writeString(attendeeName)
            writeString(attendeeEmail)
            writeString(attendeeAvatar)
            // No presence flag comes before the permission because eventRight is non-null, unlike
            // the optional fields in the response type.
            eventRight.writeToParcel(this, flags)
        }
    }
}
