/*
 * Represents one row of snippets_table, keyed by note GUID, and makes it Parcelable so it can be
 * passed through a Parcel. writeToParcel writes the fields in a fixed order and SnippetCreator
 * reads them back in that same order, so a change to one needs the same change to the other.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
data class Snippet(
    @PrimaryKey
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,
    val usn: Int,
    @ColumnInfo(name = "mime_type")
    val mimeType: String?,
    @ColumnInfo(name = "res_count")
    val resourceCount: Int,
    @ColumnInfo(name = "has_multiple_mime_types")
    val hasMultipleMimeTypes: Boolean,
    @ColumnInfo(name = "snippet")
    val content: String?,
    @ColumnInfo(name = "res_guid")
    val resourceGuid: String?,
    @ColumnInfo(name = "bit_mask")
    val bitmask: Int?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(noteGuid)
        out.writeInt(usn)
        out.writeString(mimeType)
        out.writeInt(resourceCount)
        // A Parcel has no direct Boolean write here, so the flag is stored as 1 or 0 and read back
        // as true for any nonzero int.
        out.writeInt(if (hasMultipleMimeTypes) 1 else 0)
        out.writeString(content)
        out.writeString(resourceGuid)
        // A nullable Int has no direct Parcel form, so a presence flag comes first: null writes
        // only 0, while a bitmask of 5 writes 1 and then 5.
        if (bitmask == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(bitmask)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Snippet> = SnippetCreator()
    }

    class SnippetCreator : Parcelable.Creator<Snippet> {
        /**
         * The !! on the first string can only fail if null was written there, and writeToParcel
         * never writes null for the non-null noteGuid.
         */
        override fun createFromParcel(parcel: Parcel): Snippet = Snippet(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }
        )

        override fun newArray(size: Int): Array<Snippet?> = arrayOfNulls(size)
    }
}
