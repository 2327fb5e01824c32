/*
 * Keeps one row per resource guid in the resources table, indexed by note_guid, and copies it
 * across a Parcel. writeToParcel and the Parcel constructor work as a pair. A Parcel is read by
 * position, so every field must be written and read in the same order. Booleans travel as 1/0
 * Ints. Width, height, timestamp and location are each preceded by a 0/1 presence flag. CREATOR is
 * how Android rebuilds instances.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.Geolocation
import java.io.File
import app.note.model2.RecognitionType

@Entity(tableName = "resources", indices = [Index(value = ["note_guid"], name = "index_resources_note_guid")])
data class Resource(
    @PrimaryKey private val guid: String,
    @ColumnInfo(name = "note_guid") private val noteGuid: String,
    @ColumnInfo(name = "resource_file") private val resourceFile: File?,
    private val mime: String?,
    private val width: Int?,
    private val height: Int?,
    private val usn: Int,
    private val hash: String,
    @ColumnInfo(name = "cached") private val isCached: Boolean,
    private val length: Int,
    @ColumnInfo(name = "dirty") private val isDirty: Boolean,
    @ColumnInfo(name = "has_recognition") private val recognitionType: RecognitionType,
    @ColumnInfo(name = "source_url") private val sourceUrl: Uri?,
    private val timestamp: Long?,
    @Embedded private val location: Geolocation?,
    @ColumnInfo(name = "camera_make") private val cameraMake: String?,
    @ColumnInfo(name = "camera_model") private val cameraModel: String?,
    private val filename: String?,
    @ColumnInfo(name = "attachment") private val isAttachment: Boolean,
    @ColumnInfo(name = "reco_cached") private val isRecognitionCached: Boolean,
    @ColumnInfo(name = "ink_signature") private val inkSignature: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. For width=1080 the stream holds
     * 1 then 1080, and the flag check yields 1080. A null width leaves only 0, so the next read
     * moves on to height's flag. The !! reads throw if guid, noteGuid, hash or the recognition
     * name come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as File?,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt() != 0,
        RecognitionType.valueOf(parcel.readString()!!),
        parcel.readParcelable(Resource::class.java.classLoader),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.takeIf { it.readInt() != 0 }?.let { Geolocation.CREATOR.createFromParcel(it) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()
    )

    /**
     * A field added to the entity must be written here and read in the constructor at the same
     * position. Otherwise every later field is read from the wrong offset.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(noteGuid)
        out.writeSerializable(resourceFile)
        out.writeString(mime)
        // A leading 0/1 marks whether a nullable value follows
        if (width == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(width)
        }

        if (height == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(height)
        }
        out.writeInt(usn)
        out.writeString(hash)
        out.writeInt(if (isCached) 1 else 0)
        out.writeInt(length)
        out.writeInt(if (isDirty) 1 else 0)
        // Sent as the enum name and rebuilt with valueOf, so a name that is not a RecognitionType
        // constant makes reading throw.
        out.writeString(recognitionType.name)
        out.writeParcelable(sourceUrl, flags)

        if (timestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(timestamp)
        }

        // Geolocation writes its own fields after the flag. The constructor's takeIf consumes the
        // flag and only then calls Geolocation.CREATOR, so both sides must stay in step.
        if (location == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            location.writeToParcel(out, flags)
        }

        out.writeString(cameraMake)
        out.writeString(cameraModel)
        out.writeString(filename)
        out.writeInt(if (isAttachment) 1 else 0)
        out.writeInt(if (isRecognitionCached) 1 else 0)
        out.writeString(inkSignature)
    }

    /**
     * 0 declares that the flattened contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Resource a static field of that name, which Android looks
     * up to create instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(parcel)
        }

        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
