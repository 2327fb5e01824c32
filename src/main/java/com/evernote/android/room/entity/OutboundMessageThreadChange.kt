/*
 * Holds one pending change to a message thread as a Room row and as a Parcelable. Most fields are
 * nullable, so writeToParcel puts a presence flag before each nullable number or enum. The Parcel
 * constructor reads that flag to decide whether a value follows, so both sides must keep the same
 * field order. The id is a primary key without autoGenerate, so callers supply it.
 */
package com.evernote.android.room.entity

import messaging.MessageThreadChangeType
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "outbound_message_thread_changes")
data class OutboundMessageThreadChange(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "change_type")
    val changeType: MessageThreadChangeType?,
    @ColumnInfo(name = "destination_message_thread_id")
    val destinationId: Int?,
    @ColumnInfo(name = "outbound_message_thread_id")
    val outboundId: Int?,
    @ColumnInfo(name = "string_value")
    val stringValue: String?,
    @ColumnInfo(name = "sent_at")
    val createdTimestamp: Long?,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
    @ColumnInfo(name = "identity_id")
    val identityId: Int?,
    ) : Parcelable {
    /**
     * For id 7, no changeType and destinationId 3, the parcel starts 7, 0, 1, 3. The lone 0 means
     * no name string follows, so the next int read is the destinationId flag.
     */
    constructor(
        parcel: Parcel) : this(
            parcel.readInt(),
            if (parcel.readInt() == 0) null else MessageThreadChangeType.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            // Nullable values are written as a presence flag followed by the value
            if (changeType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(changeType.name)
            }
            if (destinationId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(destinationId)
            }
            if (outboundId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(outboundId)
            }
            // No flag here: writeString and readString carry null themselves.
            parcel.writeString(stringValue)
            // The timestamp is stored in the sent_at column and uses a long, so a present value
            // adds a flag int and then a long.
            if (createdTimestamp == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(createdTimestamp)
            }
            if (eventId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(eventId)
            }
            if (identityId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(identityId)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Lets Android rebuild instances, and arrays of them, from a Parcel through the
         * constructor above.
         */
        companion object CREATOR : Parcelable.Creator<OutboundMessageThreadChange> {
            override fun createFromParcel(parcel: Parcel): OutboundMessageThreadChange {
                return OutboundMessageThreadChange(parcel)
            }

            override fun newArray(size: Int): Array<OutboundMessageThreadChange?> {
                return arrayOfNulls(size)
            }
        }

    }
