package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Denotes the reminder for the Note.
 *
 * @property timestamp Denotes the timestamp the reminder is set for, if any.
 * @property completeTimestamp Denotes the timestamp the reminder was completed at, if any.
 * @property dueTimestamp Denotes the timestamp the reminder is due at, if any.
 */
public data class NoteReminder(
    @ColumnInfo(name = "task_date") private val timestamp: Long?,
    @ColumnInfo(name = "task_complete_date") private val completeTimestamp: Long?,
    @ColumnInfo(name = "task_due_date") private val dueTimestamp: Long?
) : Parcelable {

    @Ignore
    public constructor(): this(
        timestamp = null,
        completeTimestamp = null,
        dueTimestamp = null
    )

    /**
     * Each timestamp is a 1/0 flag followed by a Long only when non-null. For example, (1000,
     * null, 2000) writes 1, 1000, 0, 1, 2000.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        if (timestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(timestamp)
        }
        if (completeTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(completeTimestamp)
        }
        if (dueTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(dueTimestamp)
        }
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<NoteReminder> = object : Parcelable.Creator<NoteReminder> {
            // Must mirror writeToParcel field for field. Reading a Long where none was written
            // shifts every later value.
            public override fun createFromParcel(parcel: Parcel): NoteReminder = NoteReminder(
                if (parcel.readInt() == 0) { null } else { parcel.readLong() },
                if (parcel.readInt() == 0) { null } else { parcel.readLong() },
                if (parcel.readInt() == 0) { null } else { parcel.readLong() }
            )

            public override fun newArray(size: Int): Array<NoteReminder?> = arrayOfNulls(size)
        }
    }
}
