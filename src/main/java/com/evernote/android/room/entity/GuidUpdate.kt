/*
 * Room row in guid_updates that pairs an old guid with its new one along with a usn, keyed by a
 * generated _id. It is Parcelable, using the same field order on both sides.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "guid_updates")
data class GuidUpdate(
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    private val id: Int,

    private val usn: Int,

    @ColumnInfo(name = "new_guid")
    private val newGuid: String,

    @ColumnInfo(name = "old_guid")
    private val oldGuid: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuidUpdate> = object : Parcelable.Creator<GuidUpdate> {
            // Both guids are read with !!, so the parcel must hold non-null strings there, which
            // writeToParcel gives since those fields are non-null.
            override fun createFromParcel(source: Parcel): GuidUpdate =
                GuidUpdate(
                    id = source.readInt(),
                    usn = source.readInt(),
                    newGuid = source.readString()!!,
                    oldGuid = source.readString()!!)

            override fun newArray(size: Int): Array<GuidUpdate?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(usn)
        out.writeString(newGuid)
        out.writeString(oldGuid)
    }
}
