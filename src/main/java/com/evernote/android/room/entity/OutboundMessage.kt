/*
 * Room entity for an outgoing message, keyed by id. It tracks optional destination and outbound
 * thread ids, creation time, body, send-attempt count, last attempt time, an optional event id, a
 * RecipientType fail type and a reshare flag. Parcelable support writes and reads the fields in
 * one shared order. Nullable ints travel with a 1/0 presence flag and the enum travels as its
 * constant name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.enums.RecipientType

@Entity(tableName = "outbound_messages")
data class OutboundMessage (
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "destination_message_thread_id")
    val destinationMessageThreadId: Int?,
    @ColumnInfo(name = "outbound_message_thread_id")
    val outboundMessageThreadId: Int?,
    @ColumnInfo(name = "sent_at")
    val createdTimestamp: Long,
    @ColumnInfo(name = "message_body")
    val messageBody: String?,
    @ColumnInfo(name = "send_attempt_count")
    val sendAttemptCount: Int,
    @ColumnInfo(name = "last_send_attempt")
    val lastSendAttemptTimestamp: Long,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
    @ColumnInfo(name = "fail_type")
    val failType: RecipientType,
    @ColumnInfo(name = "reshare_message")
    val isReshareMessage: Boolean
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Non-null ints and longs are written directly. The order of the writes must match the
     * argument order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // Presence flag: 1 followed by the value, or 0 alone. For example, a null destination
        // thread id writes just 0, and the reader returns null without reading further.
        destinationMessageThreadId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        outboundMessageThreadId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        out.writeLong(createdTimestamp)
        out.writeString(messageBody)
        out.writeInt(sendAttemptCount)
        out.writeLong(lastSendAttemptTimestamp)
        eventId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        // failType is written by constant name and restored with valueOf. Renaming an enum
        // constant therefore breaks any parcel holding the old name, because valueOf throws
        // IllegalArgumentException on an unknown name.
        out.writeString(failType.name)
        out.writeInt(if (isReshareMessage) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundMessage> = object : Parcelable.Creator<OutboundMessage> {

            // readString() for failType is asserted with !! because the property is non-null. The
            // preceding eventId flag must be consumed first so this read lands on the string.
            override fun createFromParcel(parcel: Parcel) = OutboundMessage(
                id = parcel.readInt(),
                destinationMessageThreadId = if (parcel.readInt() == 0) null else parcel.readInt(),
                outboundMessageThreadId = if (parcel.readInt() == 0) null else parcel.readInt(),
                createdTimestamp = parcel.readLong(),
                messageBody = parcel.readString(),
                sendAttemptCount = parcel.readInt(),
                lastSendAttemptTimestamp = parcel.readLong(),
                eventId = if (parcel.readInt() == 0) null else parcel.readInt(),
                failType = RecipientType.valueOf(parcel.readString()!!),
                isReshareMessage = parcel.readInt() != 0
            )

            // Supplies a null-filled array of the requested size for array unmarshalling.
            override fun newArray(size: Int): Array<OutboundMessage?> = arrayOfNulls(size)
        }
    }
}
