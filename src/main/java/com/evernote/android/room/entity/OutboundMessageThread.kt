/*
 * Room row for an outbound message thread that is also Parcelable; writeToParcel and the Parcel
 * constructor share one fixed order of id, the group flag and then failType.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.enums.ContactsSource

@Entity(tableName = "outbound_message_threads")
data class OutboundMessageThread(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "group_thread")
    val isGroupThread: Boolean,
    @ColumnInfo(name = "fail_type")
    val failType: ContactsSource
) : Parcelable {
    /**
     * The group flag travels as an int, 1 for true and 0 for false, and any non-zero value reads
     * back as true. failType must name a ContactsSource constant or valueOf throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt() != 0,
        ContactsSource.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(if (isGroupThread) 1 else 0)
        parcel.writeString(failType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundMessageThread> {
        override fun createFromParcel(parcel: Parcel): OutboundMessageThread {
            return OutboundMessageThread(parcel)
        }

        override fun newArray(size: Int): Array<OutboundMessageThread?> {
            return arrayOfNulls(size)
        }
    }
}
