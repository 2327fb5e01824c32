/*
 * Room entity for the workspaces_to_notebook join table, where each row links one workspace GUID
 * to one notebook GUID and that pair is the primary key. It also travels as a Parcelable, writing
 * and reading both GUIDs in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * These key strings duplicate the companion constants, so the two must be kept in step.
 */
@Entity(
    tableName = "workspaces_to_notebook",
    primaryKeys = ["workspace_guid", "notebook_guid"])
class WorkspaceToNotebook(
    @ColumnInfo(name = WorkspaceToNotebook.WORKSPACE_GUID) private val workspaceGuid: String,
    @ColumnInfo(name = WorkspaceToNotebook.NOTEBOOK_GUID) private val notebookGuid: String,
) : Parcelable {
    companion object {
        private const val WORKSPACE_GUID = "workspace_guid"
        private const val NOTEBOOK_GUID = "notebook_guid"

        @JvmField
        val CREATOR: Parcelable.Creator<WorkspaceToNotebook> = NotebookCreator()
    }

    class NotebookCreator : Parcelable.Creator<WorkspaceToNotebook> {
        /**
         * Reads the workspace GUID first, then the notebook GUID, mirroring writeToParcel; a null
         * string for either fails the !! check.
         */
        override fun createFromParcel(parcel: Parcel): WorkspaceToNotebook = WorkspaceToNotebook(
            workspaceGuid = parcel.readString()!!,
            notebookGuid = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<WorkspaceToNotebook?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * Equal exactly when both GUIDs match, consistent with the composite key and with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkspaceToNotebook) return false

        if (workspaceGuid != other.workspaceGuid) return false
        if (notebookGuid != other.notebookGuid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = workspaceGuid.hashCode()
        result = 31 * result + notebookGuid.hashCode()
        return result
    }

    override fun toString(): String {
        return "WorkspaceToNotebook(workspaceGuid=$workspaceGuid, notebookGuid=$notebookGuid)"
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(workspaceGuid)
        out.writeString(notebookGuid)
    }
}
