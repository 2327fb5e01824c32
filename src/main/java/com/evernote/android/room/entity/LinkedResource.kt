/*
 * Maps one resource of a note, per linked notebook, to a Room row in linked_resources, and gives
 * it a hand-written Parcelable round trip. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Nullable numbers and the embedded location are preceded by an
 * int flag, 0 for absent and 1 for present. Booleans travel as 0/1 ints, the file as a Java
 * Serializable, the URI as a Parcelable, and the recognition type by its enum name. equals,
 * hashCode and toString cover every field, so equality is by full content, not just by primary
 * key.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import com.evernote.android.room.embedded.Geolocation
import app.note.model2.RecognitionType
import java.io.File

/**
 * The composite key allows the same resource guid once per linked notebook; the note_guid index
 * serves fetching all resources of a note.
 */
@Entity(tableName = "linked_resources",
        primaryKeys = ["linked_notebook_guid", "guid"],
        indices = [(Index("note_guid"))])
class LinkedResource(
        private val guid: String,
        @ColumnInfo(name = "note_guid") private val noteGuid: String,
        @ColumnInfo(name = "resource_file") private val resourceFile: File?,
        private val mime: String,
        private val width: Int?,
        private val height: Int?,
        private val usn: Int?,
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
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String,
        @ColumnInfo(name = "reco_cached") private val isRecognitionCached: Boolean,
        @ColumnInfo(name = "ink_signature") private val inkSignature: String?
) : Parcelable {

    // Each `readInt() == 0` test consumes a presence flag before deciding whether a value follows.
    // For example, with width flag 0, width becomes null and the next int read is height's flag;
    // with flag 1, the next int is the width itself.
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readSerializable() as File?,
            parcel.readString()!!,
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            RecognitionType.valueOf(parcel.readString()!!),
            parcel.readParcelable(LinkedResource::class.java.classLoader),
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            },
            if (parcel.readInt() != 0) {
                Geolocation.CREATOR.createFromParcel(parcel)
            } else {
                null
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()
    )

    override fun describeContents() = 0

    // Any change here needs the mirrored change in the Parcel constructor, since nothing in the
    // stream marks which field is which.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(noteGuid)
        // File implements Serializable, so it is written with Java serialization; a null file
        // round-trips as null.
        out.writeSerializable(resourceFile)
        out.writeString(mime)
        if (width == null) {
            out.writeInt(0)
        } else {
            // Flag and value share a line: the flag 1 is written first, and the value is read only
            // when that flag is nonzero.
            out.writeInt(1); out.writeInt(width)
        }
        if (height == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1); out.writeInt(height)
        }
        if (usn == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1); out.writeInt(usn)
        }
        out.writeString(hash)
        // The reader treats any nonzero int as true, so 1 and 0 are the only values written.
        out.writeInt(if (isCached) 1 else 0)
        out.writeInt(length)
        out.writeInt(if (isDirty) 1 else 0)
        // Writing the name rather than the ordinal keeps the parcel independent of the enum's
        // declaration order.
        out.writeString(recognitionType.name)
        out.writeParcelable(sourceUrl, flags)
        if (timestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(timestamp)
        }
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
        out.writeString(linkedNotebookGuid)
        out.writeInt(if (isRecognitionCached) 1 else 0)
        out.writeString(inkSignature)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinkedResource> {

            override fun createFromParcel(`in`: Parcel): LinkedResource = LinkedResource(`in`)
            override fun newArray(size: Int): Array<LinkedResource?> = arrayOfNulls(size)
        }
    }

    // Two rows with the same guid and notebook but, say, a different isDirty compare unequal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedResource) return false

        if (guid != other.guid) return false
        if (noteGuid != other.noteGuid) return false
        if (resourceFile != other.resourceFile) return false
        if (mime != other.mime) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (usn != other.usn) return false
        if (hash != other.hash) return false
        if (isCached != other.isCached) return false
        if (length != other.length) return false
        if (isDirty != other.isDirty) return false
        if (recognitionType != other.recognitionType) return false
        if (sourceUrl != other.sourceUrl) return false
        if (timestamp != other.timestamp) return false
        if (location != other.location) return false
        if (cameraMake != other.cameraMake) return false
        if (cameraModel != other.cameraModel) return false
        if (filename != other.filename) return false
        if (isAttachment != other.isAttachment) return false
        if (linkedNotebookGuid != other.linkedNotebookGuid) return false
        if (isRecognitionCached != other.isRecognitionCached) return false
        if (inkSignature != other.inkSignature) return false

        return true
    }

    // Null fields and false flags contribute 0, and true contributes 1, so the hash stays
    // consistent with equals over the same fields.
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + noteGuid.hashCode()
        result = 31 * result + (resourceFile?.hashCode() ?: 0)
        result = 31 * result + mime.hashCode()
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (usn?.hashCode() ?: 0)
        result = 31 * result + hash.hashCode()
        result = 31 * result + if (isCached) 1 else 0
        result = 31 * result + length
        result = 31 * result + if (isDirty) 1 else 0
        result = 31 * result + recognitionType.hashCode()
        result = 31 * result + (sourceUrl?.hashCode() ?: 0)
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (cameraMake?.hashCode() ?: 0)
        result = 31 * result + (cameraModel?.hashCode() ?: 0)
        result = 31 * result + (filename?.hashCode() ?: 0)
        result = 31 * result + if (isAttachment) 1 else 0
        result = 31 * result + linkedNotebookGuid.hashCode()
        result = 31 * result + if (isRecognitionCached) 1 else 0
        result = 31 * result + (inkSignature?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinkedResource(guid=$guid, noteGuid=$noteGuid, resourceFile=$resourceFile, mime=$mime, width=$width, " +
                "height=$height, usn=$usn, hash=$hash, isCached=$isCached, length=$length, isDirty=$isDirty, " +
                "recognitionType=$recognitionType, sourceUrl=$sourceUrl, timestamp=$timestamp, location=$location, " +
                "cameraMake=$cameraMake, cameraModel=$cameraModel, filename=$filename, isAttachment=$isAttachment, " +
                "linkedNotebookGuid=$linkedNotebookGuid, isRecognitionCached=$isRecognitionCached, inkSignature=$inkSignature)"
    }
}
