/*
 * Room entity with one row per note GUID that records whether the note was edited while an upload
 * was in progress. It is also Parcelable, so writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_upload_state")
data class NoteUploadState (
    @PrimaryKey
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,

    @ColumnInfo(name = "edited_during_upload")
    val isEditedDuringUpload: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(noteGuid)
        // The boolean is written as the int 1 or 0. createFromParcel treats any nonzero int as
        // true.
        out.writeInt(if (isEditedDuringUpload) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteUploadState> = object : Parcelable.Creator<NoteUploadState> {

            // noteGuid is the non-null primary key, so readString() is asserted with !!. A null
            // there would throw instead of building a row.
            override fun createFromParcel(parcel: Parcel) = NoteUploadState(
                noteGuid = parcel.readString()!!,
                isEditedDuringUpload = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<NoteUploadState?> = arrayOfNulls(size)
        }
    }
}
