/*
 * Records one change made to a message thread as a Room row keyed by the pair (id,
 * message_thread_id), so the same id can repeat across different threads. Parcel support follows
 * the same scheme as MessageThread. writeToParcel emits the fields in constructor order, with a
 * 1/0 flag before each optional value, and MessageThreadChangeCreator reads them back in that
 * order. changeType travels as its enum constant's name.
 */
package com.evernote.android.room.entity

import messaging.MessageThreadChangeType

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity


/**
 * Composite key: two changes collide only when both id and message_thread_id match.
 */
@Entity(
    tableName = "message_thread_changes",
    primaryKeys = ["id", "message_thread_id"]
)
class MessageThreadChange(
    val id: Int,

    @ColumnInfo(name = "change_type")
    val changeType: MessageThreadChangeType?,

    @ColumnInfo(name = "message_thread_id")
    val threadId: Int,

    @ColumnInfo(name = "changed_by_user_id")
    val changedByUserId: Int?,

    @ColumnInfo(name = "changed_at")
    val changedAtTimestamp: Long?,

    @ColumnInfo(name = "event_id")
    val eventId: Int?,

    @ColumnInfo(name = "string_value")
    val stringValue: String?,

    @ColumnInfo(name = "identity_id")
    val identityId: Int?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MessageThreadChange) return false

        if (id != other.id) return false
        if (changeType != other.changeType) return false
        if (threadId != other.threadId) return false
        if (changedByUserId != other.changedByUserId) return false
        if (changedAtTimestamp != other.changedAtTimestamp) return false
        if (eventId != other.eventId) return false
        if (stringValue != other.stringValue) return false
        if (identityId != other.identityId) return false

        return true
    }

    /**
     * threadId is a non-null Int, so it is added directly. changedAtTimestamp uses Long.hashCode,
     * which folds the high and low 32 bits together.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (changeType?.hashCode() ?: 0)
        result = 31 * result + threadId
        result = 31 * result + (changedByUserId?.hashCode() ?: 0)
        result = 31 * result + (changedAtTimestamp?.hashCode() ?: 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (stringValue?.hashCode() ?: 0)
        result = 31 * result + (identityId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessageThreadChange(id=$id, " +
                "changeType=$changeType, " +
                "threadId=$threadId, " +
                "changedByUserId=$changedByUserId, " +
                "changedAtTimestamp=$changedAtTimestamp, " +
                "eventId=$eventId, " +
                "stringValue=$stringValue, " +
                "identityId=$identityId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            // Writes the enum by name rather than ordinal, so reordering constants is harmless.
            // Renaming a constant, however, makes valueOf throw IllegalArgumentException when
            // reading an older parcel.
            with(changeType) {
                if (this == null) writeInt(0) else {
                    writeInt(1)
                    writeString(name)
                }
            }
            writeInt(threadId)
            changedByUserId?.also { writeInt(1); writeInt(changedByUserId) } ?: writeInt(0)
            // The flag is an Int but the value is a Long, so the reader must call readLong at this
            // position.
            changedAtTimestamp?.also {
                writeInt(1); writeLong(changedAtTimestamp)
            } ?: writeInt(0)
            eventId?.also { writeInt(1); writeInt(eventId) } ?: writeInt(0)
            // No flag here, because writeString carries null on its own.
            writeString(stringValue)
            identityId?.also { writeInt(1); writeInt(identityId) } ?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MessageThreadChangeCreator()
    }

    class MessageThreadChangeCreator : Parcelable.Creator<MessageThreadChange> {
        /**
         * The !! runs only after a flag of 1, which writeToParcel emits only together with the
         * enum name, so the string is non-null for parcels this class produced.
         */
        override fun createFromParcel(parcel: Parcel): MessageThreadChange {
            return MessageThreadChange(
                parcel.readInt(),
                with(parcel.readInt()) { if (this == 0) null else MessageThreadChangeType.valueOf(parcel.readString()!!) },
                parcel.readInt(),
                with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                with(parcel.readInt()) { if (this == 0) null else parcel.readLong() },
                with(parcel.readInt()) { if (this == 0) null else parcel.readInt() },
                parcel.readString(),
                with(parcel.readInt()) { if (this == 0) null else parcel.readInt() })
        }

        override fun newArray(size: Int): Array<MessageThreadChange?> {
            return arrayOfNulls(size)
        }
    }
}
