/*
 * Room entity for the notebooks table, with one row per notebook GUID. Each row carries sync state
 * (usn, dirty flag), stack name, publishing and sharing fields, counts, and separate string-group
 * and numeric sort keys for both name and stack. The class is also Parcelable. writeToParcel emits
 * the fields in a fixed sequence and CREATOR reads them back in exactly that sequence. Adding,
 * removing or reordering a field therefore needs the same change on both sides; otherwise every
 * later field is read from the wrong position and gets a wrong value or throws.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Composite index named index_notebooks_name over the name string-group column, the name numeric
 * column and the name column.
 */
@Entity(
    tableName = "notebooks",
    indices = [Index(name = "index_notebooks_name", value = ["name_string_group", "name_num_val", "name", "name"])]
)
data class Notebook (
    @PrimaryKey
    val guid: String,
    val name: String?,
    val usn: Int,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,
    @ColumnInfo(name = "stack")
    val stackName: String?,
    @ColumnInfo(name = "offline")
    val isOffline: Boolean,
    @ColumnInfo(name = "published")
    val isPublished: Boolean,
    @ColumnInfo(name = "published_uri")
    val publishedUri: Uri?,
    @ColumnInfo(name = "published_description")
    val publishedDescription: String?,
    @ColumnInfo(name = "shared_notebook_ids")
    val sharedNotebookIds: String?,
    @ColumnInfo(name = "note_count")
    val noteCount: Int,
    @ColumnInfo(name = "nb_order")
    val order: Int,
    @ColumnInfo(name = "deleted")
    val isDeleted: Boolean,
    @ColumnInfo(name = "size")
    val size: Int,
    @ColumnInfo(name = "downloaded")
    val isDownloaded: Boolean,
    @ColumnInfo(name = "name_string_group")
    val nameStringGroup: String?,
    @ColumnInfo(name = "name_num_val")
    val nameNumVal: Int?,
    @ColumnInfo(name = "stack_string_group")
    val stackStringGroup: String?,
    @ColumnInfo(name = "stack_num_val")
    val stackNumVal: Int?,
    @ColumnInfo(name = "service_created")
    val serviceCreatedTimestamp: Long?,
    @ColumnInfo(name = "service_updated")
    val serviceUpdatedTimestamp: Long?
) : Parcelable {

    override fun describeContents() = 0

    // Booleans are written as the ints 1 and 0 because the reader compares each one against 0.
    // Non-null ints are written without a flag.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(name)
        out.writeInt(usn)
        out.writeInt(if (isDirty) 1 else 0)
        out.writeString(stackName)
        out.writeInt(if (isOffline) 1 else 0)
        out.writeInt(if (isPublished) 1 else 0)
        // writeParcelable records the value's class along with the value, so the reader passes a
        // class loader. A null Uri comes back as null.
        out.writeParcelable(publishedUri, flags)
        out.writeString(publishedDescription)
        out.writeString(sharedNotebookIds)
        out.writeInt(noteCount)
        out.writeInt(order)
        out.writeInt(if (isDeleted) 1 else 0)
        out.writeInt(size)
        out.writeInt(if (isDownloaded) 1 else 0)
        out.writeString(nameStringGroup)
        // Nullable ints use a presence flag: 1 followed by the value, or just 0 for null. For
        // example, nameNumVal = 7 writes 1 then 7, while null writes only 0, and the reader then
        // skips the value read entirely. The elvis branch runs only when the property is null.
        nameNumVal?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        out.writeString(stackStringGroup)
        stackNumVal?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        // The timestamps use the same flag scheme, but the value is a long. After a flag of 1 the
        // reader must call readLong, not readInt, to stay aligned.
        serviceCreatedTimestamp?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: out.writeInt(0)
        serviceUpdatedTimestamp?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notebook> = object : Parcelable.Creator<Notebook> {

            // The order of the named arguments here is the read order, and it mirrors
            // writeToParcel exactly. Each nullable field reads its flag first and consumes a value
            // only when the flag is nonzero. guid is non-null in the entity, so a null string
            // there makes !! throw.
            override fun createFromParcel(parcel: Parcel) = Notebook(
                guid = parcel.readString()!!,
                name = parcel.readString(),
                usn = parcel.readInt(),
                isDirty = parcel.readInt() != 0,
                stackName = parcel.readString(),
                isOffline = parcel.readInt() != 0,
                isPublished = parcel.readInt() != 0,
                publishedUri = parcel.readParcelable(Notebook::class.java.classLoader),
                publishedDescription = parcel.readString(),
                sharedNotebookIds = parcel.readString(),
                noteCount = parcel.readInt(),
                order = parcel.readInt(),
                isDeleted = parcel.readInt() != 0,
                size = parcel.readInt(),
                isDownloaded = parcel.readInt() != 0,
                nameStringGroup = parcel.readString(),
                nameNumVal = if (parcel.readInt() == 0) null else parcel.readInt(),
                stackStringGroup = parcel.readString(),
                stackNumVal = if (parcel.readInt() == 0) null else parcel.readInt(),
                serviceCreatedTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                serviceUpdatedTimestamp = if (parcel.readInt() == 0) null else parcel.readLong()
            )

            // Supplies a null-filled array of the requested size, which Parcelable array
            // unmarshalling then fills.
            override fun newArray(size: Int): Array<Notebook?> = arrayOfNulls(size)
        }
    }
}
