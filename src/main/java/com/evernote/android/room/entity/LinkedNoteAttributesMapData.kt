/*
 * Defines the Room row for one key/value attribute, keyed by note guid, attribute key and linked
 * notebook guid, so the same key can repeat only across different notes or notebooks. The row is
 * also parcelable, with five values in a fixed order shared by the constructor and writeToParcel.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import app.note.model2.DataKind

@Entity(
    tableName = "linked_note_attribs_map_data",
    primaryKeys = ["guid", "key", "linked_notebook_guid"]
)
data class LinkedNoteAttributesMapData(
        val guid: String,
        val key: String,
        val value: String?,
        @ColumnInfo(name = "map_type") val mapType: DataKind,
        @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String
) : Parcelable {

    /**
     * Only value may be null here. The other strings are asserted non-null, and DataKind.valueOf
     * throws if the stored name is not a DataKind constant.
     */
    constructor(parcelIn: Parcel) : this(
        parcelIn.readString()!!,
        parcelIn.readString()!!,
        parcelIn.readString(),
        DataKind.valueOf(parcelIn.readString()!!),
        parcelIn.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(guid)
        writeString(key)
        writeString(value)
        // mapType is written as its enum name, matching the valueOf read.
        writeString(mapType.name)
        writeString(linkedNotebookGuid)
    }

    companion object CREATOR : Parcelable.Creator<LinkedNoteAttributesMapData> {
        override fun createFromParcel(parcel: Parcel): LinkedNoteAttributesMapData {
            return LinkedNoteAttributesMapData(parcel)
        }

        override fun newArray(size: Int): Array<LinkedNoteAttributesMapData?> {
            return arrayOfNulls(size)
        }
    }
}
