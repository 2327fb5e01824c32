/*
 * Defines the Room row for the notes table and lets the same object be passed between Android
 * components as a Parcel. writeToParcel writes every field in constructor order, and
 * CREATOR.createFromParcel reads them back in exactly that order, so any added, removed or
 * reordered field must change in both places together. Nullable nested objects and nullable Longs
 * are preceded by an int flag, 0 for null and 1 for present. Nullable Strings need no flag because
 * Parcel.writeString and readString carry null themselves.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import app.image.NoteRestrictions
import app.note.model2.SuggestionMode

import com.evernote.android.room.embedded.Address
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.embedded.NoteReminder
import com.evernote.android.room.embedded.NoteSource

/**
 * The created and updated indices start with is_active and note_restrictions, so a query that
 * filters on both of those and sorts by the timestamp can be served from a single index.
 */
@Entity(
    tableName = "notes",
    indices = [
        Index(name = "index_notes_content_class", value = ["content_class"]),
        Index(name = "index_notes_created", value = ["is_active", "note_restrictions", "created"]),
        Index(name = "index_notes_notebook_guid", value = ["notebook_guid"]),
        Index(name = "index_notes_size", value = ["size"]),
        Index(
            name = "index_notes_title", value = [
                "notebook_guid",
                "is_active",
                "note_restrictions",
                "string_group",
                "string_group",
                "title_num_val",
                "title",
            ]
        ),
        Index(name = "index_notes_updated", value = ["is_active", "note_restrictions", "updated"]),
    ]
)
data class Note(
    @PrimaryKey val guid: String,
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
    @ColumnInfo(name = "note_share_date") val noteShareTimestamp: Long?,
    @ColumnInfo(name = "note_share_key") val noteShareKey: String?,
    @Embedded val reminder: NoteReminder?,
    @ColumnInfo(name = "place_name") val placeName: String?,
    @ColumnInfo(name = "content_class") val contentClass: String?,
    @ColumnInfo(name = "conflict_guid") val conflictNoteGuid: String?,
    @ColumnInfo(name = "last_editor_id") val lastEditorId: Int,
    @ColumnInfo(name = "state_mask") val noteStateMask: Int,
    val titleQuality: SuggestionMode,
    @ColumnInfo(name = "note_restrictions") val noteRestrictions: NoteRestrictions,
    @ColumnInfo(name = "last_viewed") val lastViewedDate: Long,
    val size: Long,
    @ColumnInfo(name = "size_delta") val sizeDelta: Long,
    @ColumnInfo(name = "string_group") val stringGroup: String?,
    @ColumnInfo(name = "title_num_val") val titleNumVal: String,
    @ColumnInfo(name = "unjoined_nb_shard") val unjoinedNotebookShard: String?
) : Parcelable {
    // Returns 0 because the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The order of the writes is the wire format, since createFromParcel reads positionally with
    // no field tags. If a single write is moved or dropped, every later field is read from the
    // wrong offset.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(notebookGuid)
        out.writeString(title)
        out.writeInt(contentLength)
        out.writeString(contentHash)
        out.writeLong(createdTimestamp)
        out.writeLong(updatedTimestamp)
        out.writeLong(deletedTimestamp)
        // Booleans are written as ints, 1 for true and 0 for false, because the reader treats any
        // nonzero value as true. For example, an inactive note writes 0 here and reads back
        // isActive = false.
        out.writeInt(if (isActive) 1 else 0)
        out.writeInt(usn)
        out.writeInt(if (isCached) 1 else 0)
        out.writeInt(if (isDirty) 1 else 0)
        // This presence flag must come before the nested object's own fields. The reader consumes
        // it with readInt() == 0 before handing the parcel to Address.CREATOR. A null address
        // writes only the single int 0.
        if (address == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            address.writeToParcel(out, flags)
        }
        // Same flag scheme for a nullable Long: a note with subjectTimestamp 1000 writes 1 and
        // then 1000, and a null one writes only 0, so the reader must not call readLong in that
        // case.
        if (subjectTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(subjectTimestamp)
        }
        if (geolocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            geolocation.writeToParcel(out, flags)
        }
        // author is nullable but needs no flag, because writeString stores null in a form that
        // readString returns as null.
        out.writeString(author)
        if (source == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            source.writeToParcel(out, flags)
        }
        if (noteShareTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(noteShareTimestamp)
        }
        out.writeString(noteShareKey)
        if (reminder == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            reminder.writeToParcel(out, flags)
        }
        out.writeString(placeName)
        out.writeString(contentClass)
        out.writeString(conflictNoteGuid)
        out.writeInt(lastEditorId)
        out.writeInt(noteStateMask)
        // The enum is written by its constant name and rebuilt with SuggestionMode.valueOf.
        // valueOf throws IllegalArgumentException if the name is not a constant of the reading
        // code's enum.
        out.writeString(titleQuality.name)
        // writeSerializable requires NoteRestrictions to be Serializable. The reader casts the
        // result of readSerializable back to NoteRestrictions, so a different type stored here
        // would fail with ClassCastException.
        out.writeSerializable(noteRestrictions)
        out.writeLong(lastViewedDate)
        out.writeLong(size)
        out.writeLong(sizeDelta)
        out.writeString(stringGroup)
        out.writeString(titleNumVal)
        out.writeString(unjoinedNotebookShard)
    }

    // @JvmField exposes CREATOR as a static field, which is where the Android Parcelable machinery
    // looks for it.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Note> = object : Parcelable.Creator<Note> {
            // Reads the fields back in the same order that writeToParcel wrote them. The !! on
            // non-null String columns holds only because writeToParcel always writes those
            // properties from non-null values, and a parcel written any other way would throw
            // NullPointerException here.
            override fun createFromParcel(parcel: Parcel): Note {
                return Note(
                    guid = parcel.readString()!!,
                    notebookGuid = parcel.readString()!!,
                    title = parcel.readString()!!,
                    contentLength = parcel.readInt(),
                    contentHash = parcel.readString()!!,
                    createdTimestamp = parcel.readLong(),
                    updatedTimestamp = parcel.readLong(),
                    deletedTimestamp = parcel.readLong(),
                    isActive = parcel.readInt() != 0,
                    usn = parcel.readInt(),
                    isCached = parcel.readInt() != 0,
                    isDirty = parcel.readInt() != 0,
                    address = if (parcel.readInt() == 0) null else Address.CREATOR.createFromParcel(parcel),
                    subjectTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    geolocation = if (parcel.readInt() == 0) null else Geolocation.CREATOR.createFromParcel(parcel),
                    author = parcel.readString(),
                    source = if (parcel.readInt() == 0) null else NoteSource.CREATOR.createFromParcel(parcel),
                    noteShareTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    noteShareKey = parcel.readString(),
                    reminder = if (parcel.readInt() == 0) null else NoteReminder.CREATOR.createFromParcel(parcel),
                    placeName = parcel.readString(),
                    contentClass = parcel.readString(),
                    conflictNoteGuid = parcel.readString(),
                    lastEditorId = parcel.readInt(),
                    noteStateMask = parcel.readInt(),
                    titleQuality = SuggestionMode.valueOf(parcel.readString()!!),
                    noteRestrictions = parcel.readSerializable() as NoteRestrictions,
                    lastViewedDate = parcel.readLong(),
                    size = parcel.readLong(),
                    sizeDelta = parcel.readLong(),
                    stringGroup = parcel.readString(),
                    titleNumVal = parcel.readString()!!,
                    unjoinedNotebookShard = parcel.readString()
                )
            }

            // Lets Parcel allocate a typed array of empty slots when it reads arrays of notes.
            override fun newArray(size: Int): Array<Note?> {
                return arrayOfNulls(size)
            }
        }
    }
}
