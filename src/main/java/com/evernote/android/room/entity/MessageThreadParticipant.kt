/*
 * Links one identity to one message thread as a row of message_thread_participants. The row is
 * keyed by both columns, so an identity appears at most once per thread. Both fields are non-null
 * Ints, so the parcel form is just two ints, written and read in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
        tableName = "message_thread_participants",
        primaryKeys = ["message_thread_id", "participant_id"]
)
/**
 * identityId is stored in the participant_id column, and queries must use that column name.
 */
class MessageThreadParticipant(
        @ColumnInfo(name = "message_thread_id")
        val messageThreadId: Int,
        @ColumnInfo(name = "participant_id")
        val identityId: Int
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MessageThreadParticipant) return false

        if (messageThreadId != other.messageThreadId) return false
        if (identityId != other.identityId) return false

        return true
    }

    /**
     * Example: thread 2 with identity 3 hashes to 2·31+3 = 65.
     */
    override fun hashCode(): Int {
        var result = messageThreadId
        result = 31 * result + identityId
        return result
    }

    override fun toString(): String {
        return "MessageThreadParticipant(messageThreadId=$messageThreadId, identityId=$identityId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(messageThreadId)
            writeInt(identityId)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MessageThreadParticipantCreator()
    }

    class MessageThreadParticipantCreator : Parcelable.Creator<MessageThreadParticipant> {
        /**
         * Reads messageThreadId first and then identityId, matching the order of writeToParcel;
         * both are Ints, so swapping them would compile but mix up the values.
         */
        override fun createFromParcel(parcel: Parcel): MessageThreadParticipant {
            return MessageThreadParticipant(
                    parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<MessageThreadParticipant?> {
            return arrayOfNulls(size)
        }
    }
}
