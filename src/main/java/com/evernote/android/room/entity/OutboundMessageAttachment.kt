/*
 * Stores one attachment of an outbound message as a Room row and lets the same object travel
 * through an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. Any field
 * that is added, removed or reordered must therefore change on both sides together.
 */
package com.evernote.android.room.entity

import messaging.AttachmentType
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "outbound_message_attachments")
data class OutboundMessageAttachment(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val guid: String?,
    @ColumnInfo(name = "outbound_message_id")
    val outboundMessageId: Int,
    @ColumnInfo(name = "ordering")
    val order: Int,
    @ColumnInfo(name = "shard_id")
    val shardId: String?,
    val type: AttachmentType,
    val title: String?,
    val snippet: String?,
    val privilege: Int?,
    @ColumnInfo(name = "user_id")
    val userId: Int?
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so for privilege and userId the first readInt is the
     * presence flag and the second is the value. A privilege of 5 is written as 1 then 5 and read
     * back as 5. The type string must match an AttachmentType constant, or valueOf throws.
     */
    constructor(
        parcel: Parcel
    ) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        AttachmentType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(guid)
        parcel.writeInt(outboundMessageId)
        parcel.writeInt(order)
        parcel.writeString(shardId)
        // The type is written by its name, so reading it back depends on the constant names and
        // not on their declared order.
        parcel.writeString(type.name)
        parcel.writeString(title)
        parcel.writeString(snippet)
        // Nullable values are written as a presence flag followed by the value
        if (privilege == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(privilege)
        }
        if (userId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundMessageAttachment> {
        override fun createFromParcel(parcel: Parcel): OutboundMessageAttachment {
            return OutboundMessageAttachment(parcel)
        }

        override fun newArray(size: Int): Array<OutboundMessageAttachment?> {
            return arrayOfNulls(size)
        }
    }

}
