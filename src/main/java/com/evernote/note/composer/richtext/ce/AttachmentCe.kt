package com.evernote.note.composer.richtext.ce

import android.content.Context
import android.net.Uri
import android.util.Base64
import app.note.cursor.AttachmentState
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * An attachment shown in the CE editor: besides the resource it carries the editor's reference to
 * the element that shows it, the download state the editor displays, and the download progress.
 */
open class AttachmentCe : Attachment {

    /** The editor's reference to the element that shows this attachment. */
    @JvmField
    var mCeReference: String? = null

    @JvmField
    var mDownloadState: AttachmentState = AttachmentState.loaded

    /** Download progress, 0..1, while the data is being fetched. */
    @JvmField
    var mProgress: Float = 0f

    @Throws(IOException::class)
    constructor(context: Context?, type: Int, metaInfo: String?, resource: DraftResource, onlyMeta: Boolean) :
        super(context, type, metaInfo, resource, onlyMeta)

    @Throws(IOException::class)
    constructor(
        context: Context?, uri: Uri, type: Int, fileName: String?,
        mime: String?, length: Long, metaInfo: String?, hash: ByteArray?
    ) : super(context, uri, type, fileName, mime, length, metaInfo, hash)

    /**
     * The state to show for data found [state]: data the resource row marks as cached is on the
     * device even where no file was found under the note's folder.
     */
    fun resolveDownloadState(state: AttachmentState): AttachmentState {
        return if (state == AttachmentState.unloaded && mbCached) AttachmentState.loaded else state
    }

    /**
     * The resource's data as a data url ("data:<mime>;base64,..."), the form in which the mind map editor takes a
     * node image; null when the data cannot be read. Reads the whole resource: call it off the main thread.
     */
    val encodedBitmap: String?
        get() = try {
            Evernote.getAppContext().contentResolver.openInputStream(getUri())?.use { stream ->
                "data:" + (if (mMime.isNullOrEmpty()) "image/png" else mMime) + ";base64," +
                    Base64.encodeToString(stream.readBytes(), Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            null
        }

    override fun toString(): String {
        return "AttachmentCe{ref=" + mCeReference + ", state=" + mDownloadState + ", " + super.toString() + "}"
    }

    companion object {

        /**
         * The attachment for a resource the editor reports ({"hash", "reference", "url", "mime",
         * "filename", "filesize", "attachment_type"}). Where [reuseExisting] is set and [attachments]
         * already holds an attachment with the same hash, its metadata is taken over instead of
         * being read again from the data; otherwise it is read from the url (an editor url of
         * local data is turned back into the local uri).
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun create(
            context: Context?, noteGuid: String?, json: JSONObject, hash: String,
            attachments: AttachmentCollection?, reuseExisting: Boolean
        ): AttachmentCe {
            val existing = if (reuseExisting) attachments?.getGroup(hash)?.firstOrNull() else null
            val attachment = if (existing != null) {
                AttachmentCe(context, existing.mType, existing.mMetaInfo, existing, false)
            } else {
                val uri = Uri.parse(httpToLocalUrl(json.getString("url")))
                AttachmentCe(
                    context, uri, json.optInt("attachment_type", TYPE_UNKNOWN),
                    if (json.has("filename")) json.optString("filename") else null,
                    if (json.has("mime")) json.optString("mime") else null,
                    json.optLong("filesize", -1L), null, EdamEncoder.hexToBytes(hash)
                )
            }
            attachment.mCeReference = json.optString("reference")
            if (noteGuid != null) {
                attachment.mNoteGuid = noteGuid
            }
            return attachment
        }
    }
}
