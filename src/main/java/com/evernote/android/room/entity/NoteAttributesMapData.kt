/*
 * Stores one key/value attribute for a note, where the pair of guid and key is the composite
 * primary key. A second row with the same guid and key therefore collides with the first. The
 * class parcels its four fields in declaration order, with mapType sent as its enum name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity

import app.note.model2.DataKind


@Entity(
    tableName = "note_attribs_map_data",
    primaryKeys = [
        "guid",
        "key",
    ]
)
data class NoteAttributesMapData(val guid: String, val key: String, val value: String?, @ColumnInfo(name = "map_type") val mapType: DataKind) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(key)
        out.writeString(value)
        // The reader rebuilds this value with DataKind.valueOf, so the name written here must be a
        // constant that the reading code knows. value may be null, and readString returns it as
        // null.
        out.writeString(mapType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteAttributesMapData> = object : Parcelable.Creator<NoteAttributesMapData> {
            override fun createFromParcel(parcel: Parcel): NoteAttributesMapData {
                return NoteAttributesMapData(
                    guid = parcel.readString()!!,
                    key = parcel.readString()!!,
                    value = parcel.readString(),
                    mapType = DataKind.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<NoteAttributesMapData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
