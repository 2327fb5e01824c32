package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.types.ItemType

@Entity(tableName = "shortcuts")
data class Shortcut(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val identifier: String?,
        @ColumnInfo(name = "shortcut_order")
        val order: Int,
        @ColumnInfo(name = "shortcut_type")
        val type: ItemType,
        @ColumnInfo(name = "notebook_guid")
        val notebookGuid: String?
) : Parcelable {
        companion object {
                @JvmField val CREATOR = object : Parcelable.Creator<Shortcut> {
                        // The nullable identifier and notebookGuid pass through Parcel writeString
                        // and readString, which carry null. The type is rebuilt from its name with
                        // ItemType.valueOf, which throws IllegalArgumentException if that name is
                        // not a constant.
                        override fun createFromParcel(parcel: Parcel): Shortcut {
                                return Shortcut(
                                        parcel.readInt(),
                                        parcel.readString(),
                                        parcel.readInt(),
                                        ItemType.valueOf(parcel.readString()),
                                        parcel.readString()
                                )
                        }

                        override fun newArray(size: Int): Array<Shortcut?> {
                                return arrayOfNulls<Shortcut?>(size)
                        }
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeInt(id)
                        writeString(identifier)
                        writeInt(order)
                        writeString(type.name)
                        writeString(notebookGuid)
                }
        }
}
