/*
 * Maps a workspaces row and flattens it into Android parcels using four encodings: plain strings
 * and ints, nullable numbers behind an int presence flag, the two restrictions objects through
 * Java serialization, and workspaceType as its name string. writeToParcel and
 * WorkspaceCreator.createFromParcel walk the sixteen fields in the same order, so adding, removing
 * or reordering a field means editing both. Boolean columns travel as 1 or 0.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.image.NotebookRestrictions
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType

@Entity(tableName = "workspaces")
data class Workspace(
        @PrimaryKey
        val guid: String,
        @ColumnInfo(name = "contact_id")
        val contactId: Int?,
        val name: String?,
        @ColumnInfo(name = "backing_notebook_guid")
        val backingNotebookGuid: String,
        @ColumnInfo(name = "service_created")
        val serviceCreatedTimestamp: Long?,
        @ColumnInfo(name = "service_updated")
        val serviceUpdatedTimestamp: Long?,
        @ColumnInfo(name = "user_id")
        val userId: Int?,
        val usn: Int,
        @ColumnInfo(name = "sharing_update_counter")
        val sharingUpdateCounter: Int,
        @ColumnInfo(name = "workspace_restrictions")
        val workspaceRestrictions: WorkspaceRestrictions,
        @ColumnInfo(name = "notebook_restrictions")
        val notebookRestrictions: NotebookRestrictions,
        @ColumnInfo(name = "workspace_update_count")
        val workspaceUpdateCount: Int,
        @ColumnInfo(name = "needs_catch_up")
        val needsCatchUp: Boolean,
        @ColumnInfo(name = "is_dirty")
        val isDirty: Boolean,
        @ColumnInfo(name = "description_text")
        val descriptionText: String?,
        @ColumnInfo(name = "workspace_type")
        val workspaceType: WorkspaceType,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Workspace> = WorkspaceCreator()
    }

    class WorkspaceCreator : Parcelable.Creator<Workspace> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; each nullable number
         * checks its flag int first, so a 0 before contactId yields null and the next read is
         * name.
         */
        override fun createFromParcel(parcel: Parcel): Workspace {
            // guid, backingNotebookGuid and the type name are read with !!, which relies on the
            // writer storing a string there because those properties are non-null; a null read
            // throws NullPointerException. The readSerializable results are cast to the
            // restrictions types, so a parcel with other objects in those places fails with
            // ClassCastException.
            return Workspace(
                    guid = parcel.readString()!!,
                    contactId = if (parcel.readInt() == 0) null else parcel.readInt(),
                    name = parcel.readString(),
                    backingNotebookGuid = parcel.readString()!!,
                    serviceCreatedTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    serviceUpdatedTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    userId = if (parcel.readInt() == 0) null else parcel.readInt(),
                    usn = parcel.readInt(),
                    sharingUpdateCounter = parcel.readInt(),
                    workspaceRestrictions = parcel.readSerializable() as WorkspaceRestrictions,
                    notebookRestrictions = parcel.readSerializable() as NotebookRestrictions,
                    workspaceUpdateCount = parcel.readInt(),
                    needsCatchUp = parcel.readInt() != 0,
                    isDirty = parcel.readInt() != 0,
                    descriptionText = parcel.readString(),
                    workspaceType = WorkspaceType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<Workspace?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(guid)
            // A contactId of 42 is written as 1 then 42; null is written as a single 0.
            if (contactId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(contactId)
            }
            writeString(name)
            writeString(backingNotebookGuid)
            if (serviceCreatedTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(serviceCreatedTimestamp)
            }
            if (serviceUpdatedTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(serviceUpdatedTimestamp)
            }
            if (userId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(userId)
            }
            writeInt(usn)
            writeInt(sharingUpdateCounter)
            // Both restrictions objects go through Java serialization, and the reader casts them
            // back to their declared types.
            writeSerializable(workspaceRestrictions)
            writeSerializable(notebookRestrictions)
            writeInt(workspaceUpdateCount)
            writeInt(if (needsCatchUp) 1 else 0)
            writeInt(if (isDirty) 1 else 0)
            writeString(descriptionText)
            // The enum is stored by name and rebuilt with valueOf, so renaming a constant breaks
            // any parcel written under the old name.
            writeString(workspaceType.name)
        }
    }
}
