/*
 * Stores one note–tag link scoped to a linked notebook as a Room row, and lets it travel through
 * an Android Parcel. The row's identity is all three guids together. writeToParcel and
 * CREATOR.createFromParcel must handle the strings in the same order, because Parcel reads are
 * positional. equals and hashCode use the same three fields, so two instances with equal guids
 * match in sets and maps.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The key's leftmost column is linked_notebook_guid, so lookups that start from note_guid or
 * tag_guid are served by the two extra indices, one ordered each way.
 */
@Entity(tableName = "linked_note_tag",
        primaryKeys = ["linked_notebook_guid", "note_guid", "tag_guid"],
        indices = [Index(name = "index_linked_note_tag", value = ["note_guid", "tag_guid"]),
            Index(name = "index_linked_tag_note", value = ["tag_guid", "note_guid"])])
class LinkedNoteTag(
        @ColumnInfo(name = "note_guid") private val noteGuid: String,
        @ColumnInfo(name = "tag_guid") private val tagGuid: String,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order is note, tag, then notebook, which is also the constructor's argument order that
     * createFromParcel relies on; swapping any two writes would silently swap fields on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(noteGuid)
        dest.writeString(tagGuid)
        dest.writeString(linkedNotebookGuid)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinkedNoteTag> {

            override fun createFromParcel(`in`: Parcel): LinkedNoteTag =
                    LinkedNoteTag(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!)
            override fun newArray(size: Int): Array<LinkedNoteTag?> = arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedNoteTag) return false

        if (noteGuid != other.noteGuid) return false
        if (tagGuid != other.tagGuid) return false
        if (linkedNotebookGuid != other.linkedNotebookGuid) return false

        return true
    }

    /**
     * Uses the 31-multiplier combination over exactly the fields equals compares, so equal objects
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = noteGuid.hashCode()
        result = 31 * result + tagGuid.hashCode()
        result = 31 * result + linkedNotebookGuid.hashCode()
        return result
    }

    override fun toString(): String {
        return "LinkedNoteTag(noteGuid=$noteGuid, tagGuid=$tagGuid, linkedNotebookGuid=$linkedNotebookGuid)"
    }
}
