/*
 * Stores tags in tags_table, keyed by GUID, with an optional parent GUID, a usn and a dirty flag,
 * and makes them Parcelable with matching write and read orders.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on name makes a second row with the same name conflict in the database, even
 * under a different GUID or parent.
 */
@Entity(tableName = "tags_table", indices = [Index(value = ["name"], unique = true, name = "index_tags_table_unique_name")])
data class Tag(
    @PrimaryKey
    val guid: String,
    @ColumnInfo(name = "parent_guid")
    val parentGuid: String?,
    val name: String,
    val usn: Int,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(parentGuid)
        out.writeString(name)
        out.writeInt(usn)
        // isDirty is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        out.writeInt(if (isDirty) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tag> = TagCreator()
    }

    class TagCreator : Parcelable.Creator<Tag> {
        /**
         * parentGuid is the only string read without !!, because it is the only nullable string in
         * the constructor.
         */
        override fun createFromParcel(parcel: Parcel): Tag = Tag(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
    }
}
