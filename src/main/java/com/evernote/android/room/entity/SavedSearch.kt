/*
 * Keeps a named search query with its format, usn, dirty flag and scope as one saved_searches row
 * keyed by guid. The scope's columns are flattened into the same row. It parcels the fields in the
 * order the Parcel constructor reads them back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.SavedSearchScope
import format.FileUtils2

@Entity(tableName = "saved_searches")
data class SavedSearch(
    @PrimaryKey private val guid: String,
    private val name: String,
    private val query: String,
    private val format: FileUtils2,
    private val usn: Int,
    @ColumnInfo(name = "dirty") private val isDirty: Boolean,
    @Embedded private val scope: SavedSearchScope
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        FileUtils2.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt() != 0,
        SavedSearchScope.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(name)
        out.writeString(query)
        // Travels as its enum name and returns via valueOf, which throws on a name FileUtils2 does
        // not define.
        out.writeString(format.name)
        out.writeInt(usn)
        out.writeInt(if (isDirty) 1 else 0)
        // Scope is non-null and is written last with no presence flag, so SavedSearchScope's
        // reader must consume exactly what it writes.
        scope.writeToParcel(out, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SavedSearch> {
        override fun createFromParcel(parcel: Parcel): SavedSearch {
            return SavedSearch(parcel)
        }

        override fun newArray(size: Int): Array<SavedSearch?> {
            return arrayOfNulls(size)
        }
    }
}
