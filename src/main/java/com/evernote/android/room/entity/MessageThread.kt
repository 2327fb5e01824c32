/*
 * Defines a row of the message_threads table that Room persists and that can also travel through
 * an Android Parcel. equals, hashCode and toString all cover the same eleven constructor
 * properties. writeToParcel and MessageThreadCreator.createFromParcel must stay in lockstep. Both
 * use the same field order, and each nullable Int is written as a presence flag (1 or 0), followed
 * by the value only when the flag is 1. Adding, removing or reordering a property means changing
 * both methods, or every later read shifts out of alignment.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on original_outbound_thread_id lets queries filter or join on that column without
 * scanning the whole table.
 */
@Entity(tableName = "message_threads",
        indices = [Index("original_outbound_thread_id")])
/**
 * id maps to message_thread_id and is the primary key. Every other property is nullable except
 * isGroupThread, which is stored in group_thread.
 */
class MessageThread(
        @ColumnInfo(name = "message_thread_id")
        @PrimaryKey
        val id: Int,
        val snippet: String?,
        @ColumnInfo(name = "max_message_id")
        val maxMessageId: Int?,

        @ColumnInfo(name = "last_read_message_id")
        val lastReadMessageId: Int?,
        @ColumnInfo(name = "max_deleted_message_id")
        val maxDeletedMessageId: Int?,
        @ColumnInfo(name = "local_last_read_message_id")
        val localLastReadMessageId: Int?,
        @ColumnInfo(name = "local_max_deleted_message_id")
        val localMaxDeletedMessageId: Int?,

        val name: String?,
        @ColumnInfo(name = "group_thread")
        val isGroupThread: Boolean,
        @ColumnInfo(name = "event_id")
        val eventId: Int?,

        @ColumnInfo(name = "original_outbound_thread_id")
        val originalOutboundThreadId: Int?
) : Parcelable {

    /**
     * Value equality over every property using Kotlin ==, so two nulls compare equal. Keep it in
     * step with hashCode so that equal threads always hash the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MessageThread) return false

        if (id != other.id) return false
        if (snippet != other.snippet) return false
        if (maxMessageId != other.maxMessageId) return false
        if (lastReadMessageId != other.lastReadMessageId) return false
        if (maxDeletedMessageId != other.maxDeletedMessageId) return false
        if (localLastReadMessageId != other.localLastReadMessageId) return false
        if (localMaxDeletedMessageId != other.localMaxDeletedMessageId) return false
        if (name != other.name) return false
        if (isGroupThread != other.isGroupThread) return false
        if (eventId != other.eventId) return false
        if (originalOutboundThreadId != other.originalOutboundThreadId) return false

        return true
    }

    /**
     * Folds each property into the result with the multiplier 31, starting from id; a null adds 0
     * and isGroupThread adds 1 or 0. Example: id=5 with everything else null or false gives
     * 5·31^10, which wraps on Int overflow without error.
     */
    override fun hashCode(): Int {
        var result: Int = id
        result = 31 * result + (snippet?.hashCode() ?: 0)
        result = 31 * result + (maxMessageId?.hashCode() ?: 0)
        result = 31 * result + (lastReadMessageId?.hashCode() ?: 0)
        result = 31 * result + (maxDeletedMessageId?.hashCode() ?: 0)
        result = 31 * result + (localLastReadMessageId?.hashCode() ?: 0)
        result = 31 * result + (localMaxDeletedMessageId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (if (isGroupThread) 1 else 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (originalOutboundThreadId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessageThread(id=$id, snippet=$snippet, maxMessageId=$maxMessageId, lastReadMessageId=$lastReadMessageId, maxDeletedMessageId=$maxDeletedMessageId, localLastReadMessageId=$localLastReadMessageId, localMaxDeletedMessageId=$localMaxDeletedMessageId, name=$name, isGroupThread=$isGroupThread, eventId=$eventId, originalOutboundThreadId=$originalOutboundThreadId)"
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example layout: maxMessageId=7 writes 1 and then 7, while null writes only 0. Strings go in
     * without a flag because writeString carries null itself.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeString(snippet)
            // also returns its non-null receiver, so the elvis branch writes 0 only when the field
            // is null.
            maxMessageId?.also { writeInt(1); writeInt(maxMessageId) } ?: writeInt(0)
            lastReadMessageId?.also { writeInt(1); writeInt(lastReadMessageId) } ?: writeInt(0)
            maxDeletedMessageId?.also { writeInt(1); writeInt(maxDeletedMessageId) } ?: writeInt(0)
            localLastReadMessageId?.also {
                writeInt(1); writeInt(localLastReadMessageId)
            } ?: writeInt(0)
            localMaxDeletedMessageId?.also {
                writeInt(1); writeInt(localMaxDeletedMessageId)
            } ?: writeInt(0)
            writeString(name)
            // The Boolean travels as 1 or 0 and is read back as != 0.
            writeInt(if (isGroupThread) 1 else 0)
            eventId?.also { writeInt(1); writeInt(eventId) } ?: writeInt(0)
            originalOutboundThreadId?.also {
                writeInt(1)
                writeInt(originalOutboundThreadId)
            } ?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MessageThreadCreator()
    }

    class MessageThreadCreator : Parcelable.Creator<MessageThread> {
        /**
         * Reads back in exactly the write order. Each with(parcel.readInt()) consumes the flag,
         * then reads the value only when the flag is non-zero. Arguments bind by position, so
         * swapping two Int? parameters would still compile but assign the wrong values.
         */
        override fun createFromParcel(parcel: Parcel): MessageThread {
            return MessageThread(
                    parcel.readInt(),
                    parcel.readString(),
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    parcel.readString(),
                    parcel.readInt() != 0,
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                    with(parcel.readInt()) { if (this == 0) null else parcel.readInt() })
        }

        override fun newArray(size: Int): Array<MessageThread?> {
            return arrayOfNulls(size)
        }
    }
}
