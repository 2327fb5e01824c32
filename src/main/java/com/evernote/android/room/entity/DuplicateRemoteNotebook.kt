/*
 * Room row for duplicate_remote_notebooks, keyed by guid and indexed on notebook_guid, that can
 * also be passed as a Parcel. writeToParcel writes the fields in declaration order, and CREATOR
 * reads them back in that same order. restrictions goes through Java serialization, and
 * remoteSource is written as its enum name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.image.NotebookRestrictions
import app.types.NotebookType

/**
 * The index on notebook_guid speeds lookups by notebook. It is not unique, so several rows may
 * share one notebook_guid.
 */
@Entity(tableName = "duplicate_remote_notebooks", indices = [(Index("notebook_guid"))])
data class DuplicateRemoteNotebook(
    @PrimaryKey
    private val guid: String,

    private val usn: Int,

    @ColumnInfo(name = "share_name")
    private val name: String?,

    @ColumnInfo(name = "share_key")
    private val globalId: String?,

    @ColumnInfo(name = "stack")
    private val stackName: String?,

    @ColumnInfo(name = "notebook_guid")
    private val notebookGuid: String,

    @ColumnInfo(name = "permissions")
    private val restrictions: NotebookRestrictions,

    @ColumnInfo(name = "remote_source")
    private val remoteSource: NotebookType,

    @ColumnInfo(name = "notebook_usn")
    private val notebookUsn: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DuplicateRemoteNotebook> = object : Parcelable.Creator<DuplicateRemoteNotebook> {
            // Must match writeToParcel field for field. guid and notebookGuid use !!, so a null
            // string at those positions throws, while name, globalId and stackName stay nullable.
            override fun createFromParcel(source: Parcel) =
                DuplicateRemoteNotebook(
                    guid = source.readString()!!,
                    usn = source.readInt(),
                    name = source.readString(),
                    globalId = source.readString(),
                    stackName = source.readString(),
                    notebookGuid = source.readString()!!,
                    restrictions = source.readSerializable() as NotebookRestrictions,
                    remoteSource = NotebookType.valueOf(source.readString()!!),
                    notebookUsn = source.readInt()
                )

            override fun newArray(size: Int) = arrayOfNulls<DuplicateRemoteNotebook?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(guid)
        writeInt(usn)
        writeString(name)
        writeString(globalId)
        writeString(stackName)
        writeString(notebookGuid)
        // Stored with Java serialization and cast back to NotebookRestrictions by readSerializable
        // in createFromParcel.
        writeSerializable(restrictions)
        // Written by enum name so that NotebookType.valueOf in createFromParcel can rebuild the
        // constant.
        writeString(remoteSource.name)
        writeInt(notebookUsn)
    }
}
