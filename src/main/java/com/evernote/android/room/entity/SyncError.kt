/*
 * Records sync failures in sync_errors, one row per pair of guid and linked notebook GUID, with
 * the attempt count, timestamps, hashes and whether the error can be recovered. writeToParcel and
 * SyncErrorCreator share one field order. The enum type is written as its name, and each nullable
 * number is written as a flag followed by its value.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import app.types.ShareableType

/**
 * With this composite key, two rows with the same guid but different linkedNotebookGuid values are
 * separate entries.
 */
@Entity(tableName = "sync_errors", primaryKeys = ["guid", "linked_notebook_guid"])
data class SyncError(
    val guid: String,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String,
    val type: ShareableType,
    @ColumnInfo(name = "date")
    val lastSyncAttemptTimestamp: Long,
    @ColumnInfo(name = "count")
    val attemptsCount: Int,
    val error: String?,
    val usn: Int?,
    @ColumnInfo(name = "time")
    val updatedAtTimestamp: Long?,
    @ColumnInfo(name = "content_hash")
    val contentHash: String?,
    @ColumnInfo(name = "title_hash")
    val titleHash: String?,
    @ColumnInfo(name = "recoverable_err")
    val isErrorRecoverable: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(linkedNotebookGuid)
        // The enum is written as its name, and createFromParcel restores it with valueOf, which
        // throws for a name the enum does not have.
        out.writeString(type.name)
        out.writeLong(lastSyncAttemptTimestamp)
        out.writeInt(attemptsCount)
        out.writeString(error)
        // A flag of 0 alone means null, and a flag of 1 is followed by the value; for example, usn
        // 42 writes 1 and then 42.
        if (usn == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(usn)
        }
        // This uses the same flag scheme, but the value is a Long, so a present timestamp takes
        // one int plus one long.
        if (updatedAtTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updatedAtTimestamp)
        }
        out.writeString(contentHash)
        out.writeString(titleHash)
        out.writeInt(if (isErrorRecoverable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncError> = SyncErrorCreator()
    }

    class SyncErrorCreator : Parcelable.Creator<SyncError> {
        /**
         * The reads must match the write order exactly, flag ints included, or every later field
         * is read from the wrong position.
         */
        override fun createFromParcel(parcel: Parcel): SyncError = SyncError(
            parcel.readString()!!,
            parcel.readString()!!,
            ShareableType.valueOf(parcel.readString()!!),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                parcel.readInt()
            },
            if (parcel.readInt() == 0) null else {
                parcel.readLong()
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<SyncError?> = arrayOfNulls(size)
    }
}
