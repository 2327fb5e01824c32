/*
 * Room row for the identities table, keyed by identity_id, with the Contact fields embedded as
 * columns of the same row, and sendable as a Parcel. Each nullable field is written as a 0 or 1
 * presence marker, followed by its value only when the marker is 1. Booleans are written as 0 or
 * 1. createFromParcel reads markers and values in exactly that order, so adding or moving a field
 * must change both methods alike.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.Contact

@Entity(tableName = "identities")
data class Identity(
    @PrimaryKey
    @ColumnInfo(name = "identity_id")
    private val id: Int,

    @Embedded
    private val contact: Contact?,

    @ColumnInfo(name = "user_id")
    private val userId: Int?,

    @ColumnInfo(name = "deactivated")
    private val isDeactivated: Boolean,

    @ColumnInfo(name = "same_business")
    private val isSameBusiness: Boolean,

    @ColumnInfo(name = "blocked_timestamp")
    private val blockedTimestamp: Long?,

    @ColumnInfo(name = "event_id")
    private val eventId: Int?,

    @ColumnInfo(name = "blocked")
    private val isBlocked: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Identity> = object : Parcelable.Creator<Identity> {
            override fun createFromParcel(source: Parcel): Identity =
                Identity(
                    id = source.readInt(),
                    contact = if (source.readInt() == 0) null else Contact.CREATOR.createFromParcel(source),
                    userId = if (source.readInt() == 0) null else source.readInt(),
                    isDeactivated = source.readInt() != 0,
                    isSameBusiness = source.readInt() != 0,
                    blockedTimestamp = if (source.readInt() == 0) null else source.readLong(),
                    eventId = if (source.readInt() == 0) null else source.readInt(),
                    isBlocked = source.readInt() != 0)

            override fun newArray(size: Int): Array<Identity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        if (contact == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Contact writes its own fields inline right after the marker, where Contact.CREATOR
            // reads them back.
            contact.writeToParcel(out, flags)
        }
        if (userId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(userId)
        }

        out.writeInt(if (isDeactivated) 1 else 0)
        out.writeInt(if (isSameBusiness) 1 else 0)

        // The marker is an int but the value is a long, matching readInt then readLong in
        // createFromParcel.
        if (blockedTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(blockedTimestamp!!)
        }

        if (eventId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(eventId!!)
        }

        // Written last, so it must stay the last value read by createFromParcel.
        out.writeInt(if (isBlocked) 1 else 0)
    }

}
