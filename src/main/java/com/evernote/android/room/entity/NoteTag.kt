/*
 * Join table linking notes to tags, one row per pair, with (note_guid, tag_guid) as the composite
 * primary key so a pair cannot be stored twice. The two indices list the same columns in opposite
 * orders, so lookups can start from either a note or a tag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "note_tag",
    indices = [
        Index(name = "index_note_tag", value = ["note_guid", "tag_guid"]),
        Index(name = "index_tag_note", value = ["tag_guid", "note_guid"]),
    ],
    primaryKeys = [
        "note_guid",
        "tag_guid",
    ]
)
data class NoteTag(@ColumnInfo(name = "note_guid") val noteGuid: String, @ColumnInfo(name = "tag_guid") val tagGuid: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(noteGuid)
        out.writeString(tagGuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteTag> = object : Parcelable.Creator<NoteTag> {
            // Both guids are written by writeToParcel from non-null properties, so !! is expected
            // to hold. The read order must match the write order, noteGuid first.
            override fun createFromParcel(parcel: Parcel): NoteTag {
                return NoteTag(
                    noteGuid = parcel.readString()!!,
                    tagGuid = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NoteTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
