/*
 * Defines the Room row for the linked_notes table and lets the same row travel through an Android
 * Parcel. The composite primary key of guid plus linked_notebook_guid lets one note guid exist
 * once per linked notebook. The Parcel constructor reads values in exactly the order writeToParcel
 * writes them, and CREATOR sends unparceling to that constructor. Each nullable embedded object or
 * nullable Long is preceded by an int flag (0 = null, 1 = present), so the reader and the writer
 * must always be changed together.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import app.image.NoteRestrictions
import app.note.model2.SuggestionMode
import com.evernote.android.room.embedded.Address
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.embedded.NoteReminder
import com.evernote.android.room.embedded.NoteSource

/**
 * Most indices start with is_active, and two of them continue with note_restrictions, so queries
 * that filter on those columns and sort by created, updated or title can be served from an index.
 */
@Entity(
    tableName = "linked_notes",
    indices = [Index(name = "index_linked_notes_content_class", value = ["content_class"]),
        Index(name = "index_linked_notes_created", value = ["is_active", "note_restrictions", "created"]),
        Index(name = "index_linked_notes_notebook_guid", value = ["linked_notebook_guid"]),
        Index(name = "index_linked_notes_title", value = ["is_active", "string_group", "string_group", "title_num_val", "title"]),
        Index(name = "index_linked_notes_title_notebook_guid", value = ["notebook_guid", "is_active", "string_group", "string_group", "title_num_val", "title"]),
        Index(name = "index_linked_notes_updated", value = ["is_active", "note_restrictions", "updated"])],
    primaryKeys = ["guid", "linked_notebook_guid"]
)
data class LinkedNote(
        val guid: String,
        @ColumnInfo(name = "notebook_guid") val notebookGuid: String,
        val title: String,
        @ColumnInfo(name = "content_length") val contentLength: Int,
        @ColumnInfo(name = "content_hash") val contentHash: String,
        @ColumnInfo(name = "created") val createdTimestamp: Long,
        @ColumnInfo(name = "updated") val updatedTimestamp: Long,
        @ColumnInfo(name = "deleted") val deletedTimestamp: Long,
        @ColumnInfo(name = "is_active") val isActive: Boolean,
        val usn: Int,
        @ColumnInfo(name = "cached") val isCached: Boolean,
        @ColumnInfo(name = "dirty") val isDirty: Boolean,
        @Embedded val address: Address?,
        @ColumnInfo(name = "subject_date") val subjectTimestamp: Long?,
        @Embedded val geolocation: Geolocation?,
        val author: String?,
        @Embedded val source: NoteSource?,
        @Embedded val reminder: NoteReminder?,
        @ColumnInfo(name = "place_name") val placeName: String?,
        @ColumnInfo(name = "content_class") val contentClass: String?,
        @ColumnInfo(name = "note_share_date") val noteShareTimestamp: Long?,
        @ColumnInfo(name = "note_share_key") val noteShareKey: String?,
        @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String,
        @ColumnInfo(name = "creator_id") val creatorId: Int,
        @ColumnInfo(name = "last_editor_id") val lastEditorId: Int,
        @ColumnInfo(name = "conflict_guid") val conflictNoteGuid: String?,
        @ColumnInfo(name = "state_mask") val noteStateMask: Int,
        val titleQuality: SuggestionMode,
        @ColumnInfo(name = "note_restrictions") val noteRestrictions: NoteRestrictions,
        @ColumnInfo(name = "last_viewed") val lastViewedDate: Long,
        @ColumnInfo(name = "string_group") val stringGroup: String?,
        @ColumnInfo(name = "title_num_val") val titleNumVal: String,
        @ColumnInfo(name = "was_moved") val wasMoved: Boolean
) : Parcelable {

    // Reads fields in writeToParcel order. The `!!` on non-null strings throws if the parcel holds
    // null at that slot. Booleans come back as `readInt() != 0`. For a flagged field, a flag of 0
    // yields null and reads nothing more: for example, flag 0 before address leaves the next int
    // to be read as the subjectTimestamp flag. SuggestionMode.valueOf throws on an unknown name.
    constructor(parcelIn: Parcel) : this(
        parcelIn.readString()!!,
        parcelIn.readString()!!,
        parcelIn.readString()!!,
        parcelIn.readInt(),
        parcelIn.readString()!!,
        parcelIn.readLong(),
        parcelIn.readLong(),
        parcelIn.readLong(),
        parcelIn.readInt() != 0,
        parcelIn.readInt(),
        parcelIn.readInt() != 0,
        parcelIn.readInt() != 0,
        if (parcelIn.readInt() == 0)
            null
        else
            Address.CREATOR.createFromParcel(parcelIn),
        if (parcelIn.readInt() == 0)
            null
        else
            parcelIn.readLong(),
        if (parcelIn.readInt() == 0)
            null
        else
            Geolocation.CREATOR.createFromParcel(parcelIn),
        parcelIn.readString(),
        if (parcelIn.readInt() == 0)
            null
        else
            NoteSource.CREATOR.createFromParcel(parcelIn),
        if (parcelIn.readInt() == 0)
            null
        else
            NoteReminder.CREATOR.createFromParcel(parcelIn),
        parcelIn.readString(),
        parcelIn.readString(),
        if (parcelIn.readInt() == 0)
            null
        else
            parcelIn.readLong(),
        parcelIn.readString(),
        parcelIn.readString()!!,
        parcelIn.readInt(),
        parcelIn.readInt(),
        parcelIn.readString(),
        parcelIn.readInt(),
        SuggestionMode.valueOf(parcelIn.readString()!!),
        parcelIn.readSerializable() as NoteRestrictions,
        parcelIn.readLong(),
        parcelIn.readString(),
        parcelIn.readString()!!,
        parcelIn.readInt() != 0)

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents() = 0

    // `with(out)` sends every unqualified write call to out, and the function returns that block's
    // Unit.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(guid)
        writeString(notebookGuid)
        writeString(title)
        writeInt(contentLength)
        writeString(contentHash)
        writeLong(createdTimestamp)
        writeLong(updatedTimestamp)
        writeLong(deletedTimestamp)
        // Booleans are stored as 1 or 0, which the constructor decodes with `!= 0`.
        writeInt(if (isActive) 1 else 0)
        writeInt(usn)
        writeInt(if (isCached) 1 else 0)
        writeInt(if (isDirty) 1 else 0)
        // The embedded object is written inline with its own writeToParcel and no class name,
        // which is why the reader calls Address.CREATOR directly rather than a generic
        // readParcelable.
        if (address == null) {
            writeInt(0)
        } else {
            writeInt(1)
            address.writeToParcel(out, flags)
        }
        // A null writes only int 0. A value of 5000 writes int 1 and then long 5000, matching the
        // reader's flag check.
        if (subjectTimestamp == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(subjectTimestamp.toLong())
        }
        if (geolocation == null) {
            writeInt(0)
        } else {
            writeInt(1)
            geolocation.writeToParcel(out, flags)
        }
        // writeString accepts null and readString returns it, so nullable strings need no presence
        // flag.
        writeString(author)
        if (source == null) {
            writeInt(0)
        } else {
            writeInt(1)
            source.writeToParcel(out, flags)
        }
        if (reminder == null) {
            writeInt(0)
        } else {
            writeInt(1)
            reminder.writeToParcel(out, flags)
        }
        writeString(placeName)
        writeString(contentClass)
        if (noteShareTimestamp == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(noteShareTimestamp.toLong())
        }
        writeString(noteShareKey)
        writeString(linkedNotebookGuid)
        writeInt(creatorId)
        writeInt(lastEditorId)
        writeString(conflictNoteGuid)
        writeInt(noteStateMask)
        // The enum is stored by constant name, so the reader's valueOf only succeeds for a name
        // that still exists in SuggestionMode.
        writeString(titleQuality.name)
        // NoteRestrictions goes through Java serialization. The reader casts the result of
        // readSerializable back to NoteRestrictions.
        writeSerializable(noteRestrictions)
        writeLong(lastViewedDate)
        writeString(stringGroup)
        writeString(titleNumVal)
        writeInt(if (wasMoved) 1 else 0)
    }

    // Naming the companion CREATOR exposes the static CREATOR field that the Parcelable mechanism
    // looks up.
    companion object CREATOR : Parcelable.Creator<LinkedNote> {
        override fun createFromParcel(parcel: Parcel): LinkedNote {
            return LinkedNote(parcel)
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<LinkedNote?> {
            return arrayOfNulls(size)
        }
    }
}
