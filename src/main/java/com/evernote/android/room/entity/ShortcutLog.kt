package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.types.ItemType

@Entity(tableName = "shortcuts_log")
data class ShortcutLog(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        @ColumnInfo(name = "shortcut_type")
        val type: ItemType,
        val identifier: String?,
        @ColumnInfo(name = "linked_notebook_guid")
        val linkedNotebookGuid: String?,
        @ColumnInfo(name = "caused_local_modification")
        val didCauseLocalModification: Boolean
) : Parcelable {
        companion object {
                @JvmField val CREATOR = object : Parcelable.Creator<ShortcutLog> {
                        override fun createFromParcel(parcel: Parcel): ShortcutLog {
                                return ShortcutLog(
                                        parcel.readInt(),
                                        ItemType.valueOf(parcel.readString()),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readInt() != 0
                                )
                        }

                        override fun newArray(size: Int): Array<ShortcutLog?> {
                                return arrayOfNulls<ShortcutLog?>(size)
                        }
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeInt(id)
                        writeString(type.name)
                        writeString(identifier)
                        writeString(linkedNotebookGuid)
                        // A boolean goes out as 1 or 0, and the reader treats any non-zero int as
                        // true. So a written true (1) comes back true, and 0 comes back false.
                        writeInt(if (didCauseLocalModification) 1 else 0)
                }
        }

}
