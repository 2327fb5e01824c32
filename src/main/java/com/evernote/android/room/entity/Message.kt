/*
 * Holds one chat message, stored with a key made of the message id and the thread id, and passes
 * it through a Parcel. writeToParcel writes the eight fields in constructor order. The nullable
 * Long and Int fields are written as an int flag followed by the value only when the value is
 * present. MessageCreator reads back the same sequence, letting each flag decide whether the next
 * value is read.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Because the key pairs the message id with the thread id, the same message id in two threads
 * gives two separate rows.
 */
@Entity(tableName = "messages", primaryKeys = ["message_id", "message_thread_id"])
data class Message(
    @ColumnInfo(name = "message_id") private val id: Int,
    @ColumnInfo(name = "message_thread_id") private val messageThreadId: Int,
    @ColumnInfo(name = "sender_id") private val senderId: Int,
    @ColumnInfo(name = "sent_at") private val sentAtTimestamp: Long,
    @ColumnInfo(name = "message_body") private val body: String?,
    @ColumnInfo(name = "received_at") private val receivedAtTimestamp: Long?,
    @ColumnInfo(name = "reshare_message") private val isReshareMessage: Boolean,
    @ColumnInfo(name = "event_id") private val eventId: Int?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dst: Parcel, flags: Int) {
        val writeBoolean: (Boolean) -> Int = { param1 -> if (param1) 1 else 0 }
        dst.writeInt(id)
        dst.writeInt(messageThreadId)
        dst.writeInt(senderId)
        dst.writeLong(sentAtTimestamp)
        // writeString handles a null body itself, so only the nullable primitives need their own
        // flag.
        dst.writeString(body)
        // Nullable values are preceded by a presence flag
        if (receivedAtTimestamp == null) {
            // A null receivedAt writes just [0], while a value of 5 writes [1, 5].
            dst.writeInt(0)
        } else {
            dst.writeInt(1)
            dst.writeLong(receivedAtTimestamp)
        }
        dst.writeInt(writeBoolean(isReshareMessage))
        if (eventId == null) {
            dst.writeInt(0)
        } else {
            dst.writeInt(1)
            dst.writeInt(eventId)
        }
    }

    class MessageCreator : Parcelable.Creator<Message> {
        /**
         * Kotlin evaluates arguments left to right, so the reads consume the parcel in write
         * order. Changing the order on either side misaligns every later field.
         */
        override fun createFromParcel(src: Parcel): Message? =
            Message(src.readInt(), src.readInt(), src.readInt(), src.readLong(), src.readString(), (if (src.readInt() == 0) null else src.readLong()), (if (src.readInt() != 0) true else false), (if (src.readInt() == 0) null else src.readInt()))

        override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = MessageCreator()
    }
}
