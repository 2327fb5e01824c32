/*
 * Defines the Room row for smart_tags_table. Its primary key, sticker_id, is a NoteCategory, so
 * each category has at most one row. That row maps the category to an optional tag_guid and
 * notebook_guid, plus the tag_linked, notebook_linked and notebook_business flags. writeToParcel
 * writes the category by name, then the two strings, then the three flags as ints, and
 * createFromParcel reads them back in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import note.category.NoteCategory

@Entity(primaryKeys = ["sticker_id"], tableName = "smart_tags_table")
data class SmartTag(
        @ColumnInfo(name = "sticker_id")
        val stickerId: NoteCategory,
        @ColumnInfo(name = "tag_guid")
        val tagGuid: String?,
        @ColumnInfo(name = "notebook_guid")
        val notebookGuid: String?,
        @ColumnInfo(name = "tag_linked")
        val isLinkedTag: Boolean,
        @ColumnInfo(name = "notebook_linked")
        val isLinkedNotebook: Boolean,
        @ColumnInfo(name = "notebook_business")
        val isBusinessNotebook: Boolean
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SmartTag> {
                        override fun createFromParcel(parcel: Parcel): SmartTag {
                                return SmartTag(
                                        NoteCategory.valueOf(parcel.readString()),
                                        parcel.readString(),
                                        parcel.readString(),
                                        parcel.readInt() != 0,
                                        parcel.readInt() != 0,
                                        parcel.readInt() != 0
                                )
                        }

                        override fun newArray(size: Int): Array<SmartTag?> {
                                return arrayOfNulls<SmartTag?>(size)
                        }
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeString(stickerId.name)
                        writeString(tagGuid)
                        writeString(notebookGuid)
                        // In the parcel, the three flags are known only by their position. If two
                        // of these writes were swapped without swapping the matching reads, those
                        // flags would be exchanged. For example, isLinkedTag = true and
                        // isLinkedNotebook = false write 1, 0, and they read back correctly only
                        // while the two orders match.
                        writeInt(if (isLinkedTag) 1 else 0)
                        writeInt(if (isLinkedNotebook) 1 else 0)
                        writeInt(if (isBusinessNotebook) 1 else 0)
                }
        }
}
