/*
 * Builds note-editor attachments from a uri or an existing draft resource, filling in type,
 * display name, mime, length, size or duration text and image bounds, then renders them as
 * thumbnails, Markdown, JSON or an attribute map. Construction from a uri, and from a pending
 * draft resource, goes through loadAttachmentMetadata, which fills gaps in a fixed order: mime,
 * type, hash, a content-provider query, per-type fallbacks, image bounds and finally a file
 * extension. All thumbnail methods share one cached bitmap keyed by the size last requested. Every
 * decode from a linked notes-provider uri holds that note's draft lock, released in finally. The
 * parcel constructor reads back the fields writeToParcel writes, in the same order, after the
 * superclass's own data, and two extensions at the end derive the owning account from the user id
 * in a notes-provider uri.
 */
package com.evernote.note.composer

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.android.edam.AttachmentIconResolver
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper
import com.evernote.audio.record.bean.RecordMark
import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.note.composer.richtext.ce.localToHttpUrl
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.AttributeMap
import com.evernote.util.FileUtils2
import com.evernote.util.MimeTypeResolver
import com.evernote.util.StringUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.R
import logging2.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import thumbnail.ThumbnailHelper
import lock.DraftLockManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * A DraftResource plus what the editor shows for it: mType, a display name and meta text, bounds,
 * a cached thumbnail, and optional link, ENML and recording marks. It is parcelled through CREATOR
 * and the protected Parcel constructor.
 */
open class Attachment : DraftResource {
    /**
     * Display text shown beside the attachment: a formatted file size for most types, or for audio
     * and video a duration such as "2 Mins" when the caller passed milliseconds. It is carried
     * through the parcel behind a presence flag.
     */
    @JvmField
    var mMetaInfo: String? = null
    /**
     * ENML passed to the full uri constructor; it is only returned by getEnml and written to the
     * parcel, never parsed here.
     */
    private var mEnml: String? = null
    /**
     * Optional url from setLink; when non-empty it replaces the uri as the Markdown link target.
     */
    private var link: String? = null
    @JvmField
    var threadList: List<String> = emptyList()
    @JvmField
    var canAddThread: Boolean = false
    @JvmField
    var thumbnailBase64: String? = null
    /**
     * Recording marks from setMark; rendered as timed lines in Markdown and as a "mark" array in
     * toJson and toAttributeMap. They are not written to the parcel, so a restored attachment has
     * none.
     */
    private var mark: List<RecordMark>? = null

    /**
     * One of the TYPE_ constants; TYPE_UNKNOWN is replaced by detectType during construction, and
     * the value decides the projection, the name fallbacks and the thumbnail kind.
     */
    @JvmField
    var mType: Int
    /**
     * Last thumbnail built by getThumbBitmap, reused only while a request asks for exactly
     * mLastBitmapWidth by mLastBitmapHeight.
     */
    private var mBitmap: Bitmap? = null
    private var mLastBitmapWidth: Int = 0
    private var mLastBitmapHeight: Int = 0
    private var mCorrectiveRotation: Int = 0
    /**
     * True when the uri can be queried for name, mime and size: any linked notes-provider uri, or
     * an image, audio or video uri matching the type. It gates the provider query in
     * loadAttachmentMetadata and the video frame decode in getThumbBitmap.
     */
    private var mbIsSupportedUri: Boolean
    private var mContext: Context?

    protected constructor(`in`: Parcel) : super(`in`) {
        canAddThread = false
        thumbnailBase64 = null
        mbIsSupportedUri = false
        // A parcel carries no context, so the application-wide context is used.
        mContext = Evernote.getAppContext()
        // Reads in the order writeToParcel writes: presence flag and meta info, type,
        // supported-uri flag, ENML. Changing one side without the other shifts every later field.
        val tmp = `in`.readInt()
        if (tmp == 1) {
            mMetaInfo = `in`.readString()
        }
        mType = `in`.readInt()
        `mbIsSupportedUri` = `in`.readInt() > 0
        mEnml = `in`.readString()
    }

    /**
     * Wraps an already loaded draft resource without running loadAttachmentMetadata; only the
     * type, a size-based meta text and image bounds are filled in here.
     */
    @Throws(IOException::class)
    constructor(context: Context?, type: Int, metaInfo: String?, resource: DraftResource, onlyMeta: Boolean) : super(resource) {
        canAddThread = false
        thumbnailBase64 = null
        mbIsSupportedUri = false
        this.mType = type
        this.mContext = context
        this.mMetaInfo = metaInfo
        // Whether the resource declares an image mime; it gates both the ink refresh and the
        // bounds read below.
        var isImage: Boolean = !resource.mMime.isNullOrEmpty() && resource.mMime.startsWith("image/")
        // Only for an uncached image whose account can be derived from its uri: if the uri cannot
        // be opened, IOException aborts construction, and the opened stream is closed without
        // being read. The draft loader is then asked for the resource's stored info, whose ink
        // signature replaces the current one when present.
        if (onlyMeta && !resource.mbCached && isImage && resource.getAccount() != null) {
            val stream = mContext?.contentResolver?.openInputStream(resource.getUri())
                    ?: throw IOException("res not cached")
            val resourceInfo = DraftResourceLoader.load(
                    resource.getAccount(),
                    resource.mGuid, resource.mIsLinked
            )
            try {
                stream.close()
            } catch (e: IOException) {
                LOG.error("Attachment()", e)
            }
            if (resourceInfo != null && resourceInfo.mInkSignature != null) {
                mInkSignature = resourceInfo.mInkSignature
                LOG.debug("Attachment(): found new ink, assigning ink", null)
            }
        }
        // Runs after the ink step, so with an unknown type a signature found above yields
        // TYPE_INK.
        if (mType == TYPE_UNKNOWN) {
            mType = detectType()
        }
        // A caller-supplied meta text is kept; otherwise the formatted length is used, and a null
        // result leaves it null.
        if (mMetaInfo == null) {
            val sizeText = DisplayUtils.formatFileSize(mLength)
            if (sizeText != null) {
                mMetaInfo = sizeText
            }
        }
        // Bounds are read only for images whose width is still 0. For a linked uri under a known
        // note the decode holds that note's draft lock, released in finally even when decoding
        // throws; any failure is logged and leaves the width at 0.
        if (mWidth == 0 && isImage) {
            try {
                val noteKey = mNoteGuid
                val imageOpts: BitmapFactory.Options?
                if (DisplayUtils.isLinkedUri(uri) && noteKey != null) {
                    try {
                        DraftLockManager.getInstance().lock(noteKey)
                        imageOpts = ThumbnailHelper.decodeOptions(mContext, uri)
                    } finally {
                        DraftLockManager.getInstance().unlock(noteKey)
                    }
                } else {
                    imageOpts = ThumbnailHelper.decodeOptions(mContext, uri)
                }
                if (imageOpts != null) {
                    mWidth = imageOpts.outWidth
                    mHeight = imageOpts.outHeight
                }
            } catch (ex: Exception) {
                LOG.error("exception while reading width/height", ex)
            }

        }
    }

    /**
     * Create an attachment from a something the user locally has. Parse out
     * type, analyze media for useful stats. Takes expected properties as
     * parameter if the caller knows them ahead of time.
     *
     *
     * This is inherently slow. Run it async.
     *
     * @param context  A way to access the resource's data.
     * @param uri      Where to access the resource's data.
     * @param type     An expected type. Probably classified already by mime.
     * @param fileName The resource's expected displayable filename.
     * @param mime     The resource's expected mime type.
     * @param length   The resource's expected length.
     * @param metaInfo Type-specific metadata.
     * @param hash     A hash of the resource's data, or null if that hasn't
     * been calculated yet.
     */
    @Throws(IOException::class)
    constructor(
        context: Context?, uri: Uri, type: Int, fileName: String?,
        mime: String?, length: Long, metaInfo: String?, hash: ByteArray?
    ) : this(context, uri, type, fileName, mime, length, metaInfo, hash, null)

    /**
     * Create an attachment from a local uri, detecting its type, name and size.
     *
     * @param context  A way to access the resource's data.
     * @param uri      Where to access the resource's data.
     * @param mime     The resource's expected mime type.
     */
    @Throws(IOException::class)
    constructor(
        context: Context?, uri: Uri, mime: String?
    ) : this(context, uri, TYPE_UNKNOWN, null, mime, -1, null, null)

    /**
     * Create an attachment from an existing draft resource. The given meta info is not used.
     */
    @Throws(IOException::class)
    constructor(
        context: Context?, pending: DraftResource, type: Int, fileName: String?,
        mime: String?, length: Long, metaInfo: String?
    ) : super(pending) {
        canAddThread = false
        thumbnailBase64 = null
        mbIsSupportedUri = false
        this.mMime = mime
        this.mType = type
        this.mFileName = fileName
        // Meta info is cleared so loadAttachmentMetadata derives it from the length or the
        // provider rather than from the argument.
        this.mMetaInfo = null
        this.mLength = length
        this.mContext = context
        // Uses the uri inherited from pending; a null uri makes loadAttachmentMetadata return at
        // once, leaving the fields as set above.
        loadAttachmentMetadata()
    }

    @JvmOverloads
    @Throws(IOException::class)
    constructor(
        context: Context?, uri: Uri, type: Int, fileName: String?,
        mime: String?, length: Long, metaInfo: String?, hash: ByteArray?, enml: String?
    ) : super(uri, hash, mime) {
        canAddThread = false
        thumbnailBase64 = null
        mbIsSupportedUri = false
        this.mType = type
        this.mFileName = fileName
        this.mMetaInfo = metaInfo
        this.mLength = length
        this.mContext = context

        // Caller values are set first because loadAttachmentMetadata mostly fills only what is
        // missing, with -1 marking an unknown length; a successful provider query still overwrites
        // mime, length and meta info.
        mEnml = enml
        loadAttachmentMetadata()
    }

    /**
     * Checks an ink signature first, then the mime: empty gives TYPE_FILE, image/audio/video
     * prefixes give their types, then substrings pick documents, so "application/pdf" or
     * "text/plain; charset=utf-8" both give TYPE_DOCUMENT. Archives are left to MimeTypeResolver,
     * and everything else is TYPE_FILE.
     */
    private fun detectType(): Int {
        if (mInkSignature != null) {
            return TYPE_INK
        }
        if (TextUtils.isEmpty(mMime)) {
            return TYPE_FILE
        }
        if (mMime.startsWith("image/")) {
            return TYPE_IMAGE
        } else if (mMime.startsWith("audio/")) {
            return TYPE_AUDIO
        } else if (mMime.startsWith("video/")) {
            return TYPE_VIDEO
        } else if (mMime.contains("pdf")
            || mMime.contains("ms-excel")
            || mMime.contains("ms-powerpoint")
            || mMime.contains("ms-project")
            || mMime.contains("msword")
            || mMime.contains("text/plain")
            || mMime.contains("text/richtext")
        ) {
            return TYPE_DOCUMENT
        } else if (MimeTypeResolver.isArchive(mMime)) {
            return TYPE_ARCHIVE
        } else {
            return TYPE_FILE
        }
    }

    /**
     * Returns the BitmapFactory options ThumbnailHelper.decodeOptions reports for the uri, or
     * null. Linked uris with a note key are decoded under that note's draft lock, and the finally
     * unlocks even when decoding throws.
     */
    private fun getImageOptions(): BitmapFactory.Options? {
        val key = mNoteGuid
        val options: BitmapFactory.Options?
        if (DisplayUtils.isLinkedUri(uri) && key != null) {
            try {
                DraftLockManager.getInstance().lock(key)
                options = ThumbnailHelper.decodeOptions(mContext, uri)
            } finally {
                DraftLockManager.getInstance().unlock(key)
            }
        } else {
            options = ThumbnailHelper.decodeOptions(mContext, uri)
        }
        return options
    }

    /**
     * Fills missing metadata in stages whose order matters: the mime must be known before
     * detectType, the type before choosing a projection, and name and mime before an extension is
     * appended at the end.
     */
    private fun loadAttachmentMetadata() {
        // A uri whose text is "null" is treated as absent; nothing else is derived, so name, mime
        // and type stay as given.
        if (uri == null || uri.toString() == "null") {
            uri = null
            return
        }
        if (TextUtils.isEmpty(mMime)) {
            mMime = FileUtils2.getMimeType(uri, mContext)
        }
        if (mType == TYPE_UNKNOWN) {
            mType = detectType()
        }
        // When no hash was supplied, the bytes readUriBytes returns for the uri become
        // mResourceHash; with a note key the keyed overload is used.
        if (mResourceHash == null) {
            val noteKey = mNoteGuid
            mResourceHash = if (noteKey != null) {
                FileUtils2.readUriBytes(noteKey, Evernote.getAppContext(), uri)
            } else {
                FileUtils2.readUriBytes(Evernote.getAppContext(), uri)
            }
        }
        val type = mType
        // Linked notes-provider uris are always queryable, but other uris are only queryable when
        // their kind matches the type. For example, an image type holding an audio uri stays
        // unsupported and skips the query.
        if (DisplayUtils.isLinkedUri(uri)) {
            mbIsSupportedUri = true
        } else {
            when (type) {
                TYPE_NEW_DALTETRO, TYPE_NEW_POST_IT, TYPE_MINDMAP_IMAGE, TYPE_INK, TYPE_IMAGE, TYPE_NEW_IMAGE -> if (DisplayUtils.isImageUri(
                        uri
                    )
                ) {
                    mbIsSupportedUri = true
                }
                TYPE_AUDIO, TYPE_NEW_VOICE -> if (DisplayUtils.isAudioUri(uri)) {
                    mbIsSupportedUri = true
                }
                TYPE_VIDEO, TYPE_NEW_VIDEO -> if (DisplayUtils.isVideoUri(uri) || DisplayUtils.isLocalMediaUri(
                        uri
                    )
                ) {
                    mbIsSupportedUri = true
                }
                else -> {
                }
            }
        }
        var cursor: Cursor? = null
        if (mbIsSupportedUri) {
            // Linked uris use the notes provider's column set; local uris use the MediaStore set
            // for the type.
            var projection: Array<String>? = null
            if (DisplayUtils.isLinkedUri(uri)) {
                projection = Projections.REMOTE_PROJECTION
            } else {
                when (mType) {
                    TYPE_NEW_DALTETRO, TYPE_NEW_POST_IT, TYPE_MINDMAP_IMAGE, TYPE_INK, TYPE_IMAGE, TYPE_NEW_IMAGE -> projection = Projections.IMAGE_PROJECTION
                    TYPE_AUDIO, TYPE_NEW_VOICE -> projection = Projections.AUDIO_PROJECTION
                    TYPE_VIDEO, TYPE_NEW_VIDEO -> projection = Projections.VIDEO_PROJECTION
                }
            }
            try {
                // Column names default to MediaStore's and switch to the provider's "filename",
                // "mime" and "length" for linked uris; the title key then equals the display-name
                // key.
                var displayNameKey = MediaStore.MediaColumns.DISPLAY_NAME
                var mimeKey = MediaStore.MediaColumns.MIME_TYPE
                var sizeKey = MediaStore.MediaColumns.SIZE
                var fileNameKey = MediaStore.MediaColumns.TITLE
                if (DisplayUtils.isLinkedUri(uri)) {
                    displayNameKey = "filename"
                    fileNameKey = displayNameKey
                    mimeKey = "mime"
                    sizeKey = "length"
                }
                // A linked uri is queried through its account's notes provider; with no account
                // the cursor stays null and the else branch below reads the uri path as a local
                // file.
                cursor =
                    if (DisplayUtils.isLinkedUri(uri)) account?.let { it.notesProvider.query(uri, projection, null, null, null) } else mContext!!.contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null
                    )
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.count > 0) {
                            // Set the filename again based on what we got from the image if we didnt have
                            // one before.
                            if (TextUtils.isEmpty(mFileName)) {
                                // Only when no name was given: the display name first, then the
                                // title column as a fallback.
                                mFileName = cursor.getString(cursor.getColumnIndex(displayNameKey))
                                if (TextUtils.isEmpty(mFileName)) {
                                    mFileName = cursor.getString(cursor.getColumnIndex(fileNameKey))
                                }
                            }
                            val ourMime = cursor.getString(cursor.getColumnIndex(mimeKey))
                            if (!TextUtils.isEmpty(ourMime)) {
                                // A mime from the provider overrides the earlier one, after
                                // FileUtils2 normalises it.
                                mMime = FileUtils2.normalizeMimeType(ourMime)
                            }

                            // The size column is stored raw, parsed as the length, then replaced
                            // by its formatted form. A missing or non-numeric value throws into
                            // the catch below, keeping whatever was set before it.
                            val sizeText = cursor.getString(cursor.getColumnIndex(sizeKey))
                            mMetaInfo = sizeText
                            mLength = sizeText.toLong()
                            // Width and height come from the row only for the types
                            // hasImageDimensions lists.
                            if (hasImageDimensions()) {
                                mWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                                mHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                            }
                            val realMetaInfo = DisplayUtils.formatFileSize(mLength)
                            if (realMetaInfo != null) {
                                mMetaInfo = realMetaInfo
                            }
                        }
                    }
                } else {
                    // With no cursor the uri path is read as a file: name, mime from its
                    // extension, length when unknown, and the raw length as meta text. Image types
                    // read bounds with inJustDecodeBounds, which fills outWidth and outHeight
                    // without allocating pixels.
                    val f = File(uri!!.path)
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = f.name
                    }
                    if (TextUtils.isEmpty(mMime)) {
                        mMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(uri!!.path)
                        )
                    }
                    // A negative length means unknown; -1 is what the short constructor passes.
                    if (mLength < 0) {
                        mLength = f.length()
                    }
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = mLength.toString()
                    }
                    if (hasImageDimensions()) {
                        val opt = BitmapFactory.Options()
                        opt.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(File(uri!!.path).absolutePath, opt)
                        mWidth = opt.outWidth
                        mHeight = opt.outHeight
                    }
                }
            } catch (ex: Exception) {
                LOG.error("Attachment()::exception=", ex)
            } finally {
                cursor?.close()
            }
        }

        // Tracks whether a usable name exists; the ink, daltetro and post-it branches set it so
        // the picture fallback later skips them.
        var hasName = !TextUtils.isEmpty(mFileName)
        // image-like types go on to read their bounds and fall back to a picture name
        var readImageInfo = false
        // Per-type fallbacks for name, length and meta text. Image, new-image and mind-map types
        // only set readImageInfo here and are handled after the switch.
        when (mType) {
            TYPE_IMAGE, TYPE_NEW_IMAGE, TYPE_MINDMAP_IMAGE -> {
                readImageInfo = true
            }
            TYPE_AUDIO, TYPE_NEW_VOICE -> {
                if (!hasName) {
                    // For a file uri the name comes from its path; other schemes, or an empty
                    // result, fall back to the localized audio clip string.
                    if (uri!!.scheme!!.lowercase()  == "file") {
                        mFileName = StringUtils.getFileNameFromPath(uri!!.path)
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext!!.resources.getString(R.string.audio_clip)
                    }
                    // we add ext at the end of this method
                }
                // -1 is the unknown-length marker; getUriSizeQuiet fills it from the uri.
                if (mLength == -1L) {
                    mLength = FileUtils2.getUriSizeQuiet(mContext, uri)
                }
                // Meta text is read as a duration in milliseconds and truncated to whole units:
                // 45000 gives "45 Secs", 95000 gives "1 Mins", 7200000 gives "2 Hrs". Text that is
                // not an int, such as a size string set by the query above, throws and is kept as
                // is.
                if (!TextUtils.isEmpty(mMetaInfo)) {
                    try {
                        val lengthInMsecs = mMetaInfo!!.toInt()
                        var units: Int
                        var unitText: String
                        if (lengthInMsecs < 60000) {
                            units = lengthInMsecs / 1000
                            unitText = " Secs"
                        } else if (lengthInMsecs < 3600000) {
                            units = lengthInMsecs / 60000
                            unitText = " Mins"
                        } else {
                            units = lengthInMsecs / 3600000
                            unitText = " Hrs"
                        }
                        mMetaInfo = units.toString() + unitText
                    } catch (e: Exception) {
                        // already set; leaving it
                    }

                } else {
                    // Without meta text the formatted length is shown instead of a duration.
                    mMetaInfo = DisplayUtils.formatFileSize(mLength)
                }
            }
            // Same steps as audio, with the localized video clip name and the same millisecond
            // formatting.
            TYPE_VIDEO, TYPE_NEW_VIDEO -> {
                if (!hasName) {
                    if (uri!!.scheme!!.lowercase()   == "file") {
                        mFileName = StringUtils.getFileNameFromPath(uri!!.path)
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext!!.resources.getString(R.string.video_clip)
                    }
                    // we add ext at the end of this method
                }
                if (mLength == -1L) {
                    mLength = FileUtils2.getUriSizeQuiet(mContext, uri)
                }
                if (!TextUtils.isEmpty(mMetaInfo)) {
                    try {
                        val lengthInMsecs = mMetaInfo!!.toInt()
                        var units: Int
                        var unitText: String
                        if (lengthInMsecs < 60000) {
                            units = lengthInMsecs / 1000
                            unitText = " Secs"
                        } else if (lengthInMsecs < 3600000) {
                            units = lengthInMsecs / 60000
                            unitText = " Mins"
                        } else {
                            units = lengthInMsecs / 3600000
                            unitText = " Hrs"
                        }
                        mMetaInfo = units.toString() + unitText
                    } catch (e: Exception) {
                        // already set; leaving it
                    }

                } else {
                    mMetaInfo = DisplayUtils.formatFileSize(mLength)
                }
            }
            TYPE_FILE, TYPE_DOCUMENT, TYPE_ARCHIVE -> {
                // Only non-file uris whose mime is not the ink mime ask the provider; the columns
                // are read by position 0 and 1, matching nameProjection's order.
                if (!hasName && uri!!.scheme!!.lowercase() != "file"
                    && !TextUtils.equals(mMime, "application/vnd.evernote.ink")
                ) {
                    // ask the provider for the display name and size
                    val nameProjection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE)
                    try {
                        cursor =
                            if (DisplayUtils.isLinkedUri(uri)) account?.let { it.notesProvider.query(uri, nameProjection, null, null, null) } else mContext!!.contentResolver.query(
                                uri,
                                nameProjection,
                                null,
                                null,
                                null
                            )
                        if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
                            mFileName = cursor.getString(0)
                            if (!TextUtils.isEmpty(mFileName)) {
                                hasName = true
                            }
                            // The size is handled as in the earlier query: raw text, parsed
                            // length, then formatted text; a bad value throws into the catch.
                            val sizeText = cursor.getString(1)
                            mMetaInfo = sizeText
                            mLength = sizeText.toLong()
                            val realMetaInfo = DisplayUtils.formatFileSize(mLength)
                            if (realMetaInfo != null) {
                                mMetaInfo = realMetaInfo
                            }
                        }
                    } catch (ex: Exception) {
                        LOG.error("Attachment()::exception=$ex", ex)
                    } finally {
                        cursor?.close()
                    }
                }
                // The fallback name comes from the uri text and is URL-decoded, so a name of
                // "My%20Doc.pdf" becomes "My Doc.pdf"; an empty result uses the localized file
                // string.
                if (!hasName) {
                    mFileName = StringUtils.getFileNameFromPath(uri.toString())
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext!!.resources.getString(R.string.file)
                    } else {
                        try {
                            mFileName = URLDecoder.decode(mFileName, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            LOG.error("Attachment()::implementation error -- passed invalid encoding", null)
                        }
                    }
                    // we add ext at the end of this method
                }
                if (mLength == -1L) {
                    mLength = FileUtils2.getUriSizeQuiet(mContext, uri)
                }
                // Meta text from the provider or the caller is kept; otherwise the formatted
                // length is used.
                if (TextUtils.isEmpty(mMetaInfo)) {
                    mMetaInfo = DisplayUtils.formatFileSize(mLength)
                }
            }
            // Ink, daltetro and post-it use their own localized names and set hasName, so the
            // generic picture name below does not replace them; all three then read image info.
            TYPE_INK -> {
                if (!hasName) {
                    mFileName = mContext!!.resources.getString(R.string.handwriting)
                    hasName = true
                }
                readImageInfo = true
            } // we add ext at the end of this method
            TYPE_NEW_DALTETRO -> {
                if (!hasName) {
                    mFileName = mContext!!.resources.getString(R.string.daltetro)
                    hasName = true
                }
                readImageInfo = true
            } // we add ext at the end of this method
            TYPE_NEW_POST_IT -> {
                if (!hasName) {
                    mFileName = mContext!!.resources.getString(R.string.post_it)
                    hasName = true
                }
                readImageInfo = true
            } // we add ext at the end of this method
        }
        // When FileUtils2 says the declared mime needs sniffing, the decoded options give the
        // actual image mime. Those options are reused for the bounds if the width is still 0, so
        // the image is decoded at most once here.
        if (readImageInfo) {
            var out: BitmapFactory.Options? = null
            if (FileUtils2.needsSniffing(mMime)) {
                try {
                    out = getImageOptions()
                    mMime = FileUtils2.resolveMimeType(mMime, out!!.outMimeType)
                } catch (ex: Exception) {
                    LOG.error("exception while reading mime type", ex)
                }

            }

            // Bounds are read only if neither the caller nor the query supplied a width.
            if (mWidth == 0) {
                try {
                    if (out == null) {
                        out = getImageOptions()
                    }
                    if (out != null) {
                        mWidth = out.outWidth
                        mHeight = out.outHeight
                    }
                } catch (ex: Exception) {
                    LOG.error("exception while reading width/height", ex)
                }

            }
            // Image-like types without any name are called by the generic picture string. Ink,
            // daltetro and post-it set hasName above, so they keep their own strings.
            if (!hasName) {
                mFileName = mContext!!.resources.getString(R.string.picture)
            }
            try {
                // Each step is wrapped separately, so a failing size lookup does not prevent the
                // meta text fallback.
                if (mLength == -1L) {
                    mLength = FileUtils2.getUriSizeQuiet(mContext, uri)
                }
            } catch (ex: Exception) {
                LOG.error("exception while open file: ", ex)
            }

            try {
                if (TextUtils.isEmpty(mMetaInfo)) {
                    mMetaInfo = DisplayUtils.formatFileSize(mLength)
                }
            } catch (ex: Exception) {
                LOG.error("exception while getFriendlySize: ", ex)
            }
        }

        // adds a file extension when the name has none
        if (!TextUtils.isEmpty(mMime) && TextUtils.isEmpty(StringUtils.getExtension(mFileName))) {
            val ext = if (FileUtils2.getExtensionForMime(mMime) != null) FileUtils2.getExtensionForMime(mMime) else mMime
            mFileName = StringBuilder().append(mFileName).append(".").append(ext).toString()
        }
        LOG.debug("Attachment()::mFileName=" + mFileName + " mMetaInfo=" + mMetaInfo, null)
    }

    /**
     * Encodes the thumbnail as a JPEG data uri at quality 80. Images wider than 400 are scaled to
     * width 300 with their aspect kept, so 800x600 gives scale 0.375 and 300x225, while narrower
     * ones keep their size.
     */
    fun getThumbnailDataUri(): String {
        var scale = 1f
        if (mWidth > 400) {
            scale = (300f / mWidth).toFloat()
        }
        val thumbnailWidth = (mWidth * scale).toInt()
        val thumbnailHeight = (mHeight * scale).toInt()
        LOG.debug("thumbnail target scale :$scale thumbnailWidth :$thumbnailWidth thumbnailHeight :$thumbnailHeight", null)
        val bitmap: Bitmap = getThumbBitmap(thumbnailWidth, thumbnailHeight)!!
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        val im: ByteArray = bos.toByteArray()
        // Flag 0 is Base64.DEFAULT.
        val base64 = Base64.encodeToString(im, 0)
        return "data:image/jpeg;base64,$base64"
    }


    /**
     * Requests a square thumbnail whose sides both equal the editor's attachment width. It shares
     * the cache with getThumbBitmap, so calling it replaces a cached bitmap of another size.
     */
    val defaultThumbnail: Bitmap?
        get() = getThumbBitmap(BITMAP_WIDTH, BITMAP_WIDTH)

    /**
     * Synchronized so the cache check and the fields it updates stay consistent across threads. It
     * returns the cached bitmap when both requested sides match the last request; otherwise it
     * builds a new one by type and records the requested size.
     */
    @Synchronized
    fun getThumbBitmap(
        bitmapWidth: Int,
        bitmapHeight: Int
    ): Bitmap? {
        val cachedBitmap = mBitmap
        if (cachedBitmap != null
            && mLastBitmapWidth == bitmapWidth && mLastBitmapHeight == bitmapHeight
        ) {
            return cachedBitmap
        }
        try {
            mLastBitmapWidth = bitmapWidth
            mLastBitmapHeight = bitmapHeight
            // Requests above 500 on either side pass 2 as the video decoder's scale factor, others
            // 1; the image decoder does not receive it.
            val byTwoBigger = bitmapWidth > 500 || bitmapHeight > 500
            val scaleFactor = if (byTwoBigger) 2 else 1

            when (mType) {
                TYPE_NEW_DALTETRO, TYPE_NEW_POST_IT, TYPE_MINDMAP_IMAGE, TYPE_INK, TYPE_IMAGE, TYPE_NEW_IMAGE -> {
                    val noteKey = mNoteGuid
                    if (DisplayUtils.isLinkedUri(uri) && noteKey != null) {
                        try {
                            DraftLockManager.getInstance().lock(noteKey)
                            mBitmap = ThumbnailHelper.getInstance().decodeThumbnail(
                                mContext,
                                uri, mLastBitmapWidth, mLastBitmapHeight, mWidth, mHeight,
                                mCorrectiveRotation
                            )
                        } finally {
                            DraftLockManager.getInstance().unlock(noteKey)
                        }
                    } else {
                        mBitmap = ThumbnailHelper.getInstance().decodeThumbnail(
                            mContext,
                            uri, mLastBitmapWidth, mLastBitmapHeight, mWidth, mHeight,
                            mCorrectiveRotation
                        )
                    }
                    // A null decode result is replaced by the placeholder picture, so image types
                    // yield a bitmap unless that resource decode fails too.
                    if (mBitmap == null) {
                        LOG.info("getBitmap()::Bitmap was null", null)
                        mBitmap = BitmapFactory.decodeResource(
                            mContext!!.resources,
                            R.drawable.ic_thumb_picture
                        )
                    }
                }
                TYPE_AUDIO, TYPE_NEW_VOICE -> {
                    // Audio, file, document and archive types get fixed icons regardless of the
                    // uri.
                    mBitmap = BitmapFactory.decodeResource(mContext!!.resources, R.drawable.ic_attachment_audio)
                }
                TYPE_VIDEO, TYPE_NEW_VIDEO -> {
                    val videoKey = mNoteGuid
                    // Video frames are decoded only for a supported uri; otherwise, or on a null
                    // result, the video placeholder is used.
                    if (mbIsSupportedUri) {
                        if (DisplayUtils.isLinkedUri(uri) && videoKey != null) {
                            try {
                                DraftLockManager.getInstance().lock(videoKey)
                                mBitmap = ThumbnailHelper.getInstance().decodeVideoThumbnail(
                                    account,
                                    mContext, uri, scaleFactor, bitmapWidth, bitmapHeight
                                )
                            } finally {
                                DraftLockManager.getInstance().unlock(videoKey)
                            }
                        } else {
                            mBitmap = ThumbnailHelper.getInstance().decodeVideoThumbnail(
                                account,
                                mContext, uri, scaleFactor, bitmapWidth, bitmapHeight
                            )
                        }
                    }
                    if (mBitmap == null) {
                        LOG.info("getBitmap()::Bitmap was null", null)
                        mBitmap = BitmapFactory.decodeResource(
                            mContext!!.resources,
                            R.drawable.ic_attachment_video
                        )
                    }
                }
                TYPE_FILE, TYPE_DOCUMENT -> {
                    mBitmap = BitmapFactory.decodeResource(mContext!!.resources, R.drawable.ic_attachment_file)
                }
                TYPE_ARCHIVE -> {
                    mBitmap = BitmapFactory.decodeResource(mContext!!.resources, R.drawable.ic_attachment_zip)
                }
            }
        } catch (ex: Exception) {
            LOG.error("getThumbBitmap()::ex$ex", ex)
        } catch (er: OutOfMemoryError) {
            LOG.error("getThumbBitmap()::er$er", er)
        }

        return mBitmap
    }

    /**
     * Returns the cached bitmap only if it was last built at the screen width, as getScaledBitmap
     * requests when it scales; it never decodes and otherwise returns null.
     */
    fun getCachedBitmap(): Bitmap? {
        val displayWidth = DisplayUtils.getScreenWidth().toInt()
        val cached = mBitmap
        return if (cached != null && mLastBitmapWidth == displayWidth) {
            cached
        } else {
            null
        }
    }

    fun getEnml(): String? {
        return mEnml
    }

    fun getLink(): String? {
        return link
    }

    /**
     * Fits the image to the screen width when it is wider, or with zoomUp also when narrower,
     * keeping the aspect. For example, 2000x1500 on a 1080 screen gives a coefficient of 2000/1080
     * ≈ 1.85 and a height of 810.
     */
    fun getScaledBitmap(zoomUp: Boolean): Bitmap? {
        var scaleMe = false
        var newWidth = 0
        var newHeight = 0
        var displayWidth = DisplayUtils.getScreenWidth().toInt()
        val bmpWidth = mWidth
        val bmpHeight = mHeight
        if (bmpWidth > 0 && ((bmpWidth > displayWidth) || (zoomUp && (displayWidth > bmpWidth)))) {
            scaleMe = true
        }
        if (scaleMe) {
            newWidth = displayWidth
            val scaleCoeff = bmpWidth.toFloat() / newWidth.toFloat()
            newHeight = (bmpHeight.toFloat() / scaleCoeff).toInt()
        } else {
            // displayWidth doubles as the requested width, so here it becomes the natural width;
            // an unknown width of 0 therefore requests 0x0.
            displayWidth = bmpWidth
            newHeight = bmpHeight
        }
        return getThumbBitmap(displayWidth, newHeight)
    }

    fun isExternalUri(): Boolean {
        val uri = uri
        // Local media counts as external unless it lives under the app cache directory or is a
        // magic-image uri.
        if (DisplayUtils.isLocalMediaUri(uri)) {
            val uriStr = uri.toString()
            val appDir = Evernote.getAppContext().cacheDir
            if (!uriStr.startsWith(Uri.fromFile(appDir).toString()) && !MagicImageFileHelper.isMagicUri(
                    mContext,
                    uri
                )
            ) {
                return true
            }
        }
        // Linked notes-provider uris and MediaStore uris are always external.
        return DisplayUtils.isLinkedUri(uri) || MediaStore.AUTHORITY == uri.authority
    }

    fun hasImageDimensions(): Boolean {
        // These types take width and height from the query row or the file in
        // loadAttachmentMetadata; TYPE_MINDMAP_IMAGE is not among them and gets its bounds from
        // the image-info step instead.
        return mType == TYPE_INK || mType == TYPE_IMAGE || mType == TYPE_NEW_IMAGE || mType == TYPE_NEW_DALTETRO || mType == TYPE_NEW_POST_IT
    }

    fun setLink(link: String?) {
        this.link = link
    }

    fun setMark(mark: List<RecordMark>?) {
        this.mark = mark
    }

    /**
     * The attachment as Markdown text: an image (type "image", or an image mime) as ![name](url),
     * anything else as [name](url), the url being the attachment's link when it has one; a
     * recording's marks follow as "- [m:ss] text" lines.
     */
    fun toMarkdownPlainText(type: String?): String {
        // The name falls back to the uri's last path segment and then to empty text; the url
        // prefers a non-empty link, then the uri text.
        val name = mFileName?.takeIf { it.isNotEmpty() } ?: uri?.lastPathSegment ?: ""
        val url = link?.takeIf { it.isNotEmpty() } ?: uri?.toString() ?: ""
        val isImage = type == "image" || mMime?.startsWith("image/") == true
        val text = StringBuilder()
        // Without a url only the bare name is written, with no link syntax.
        if (url.isNotEmpty()) {
            text.append(if (isImage) "![" else "[").append(name).append("](").append(url).append(")")
        } else {
            text.append(name)
        }
        // Each mark's time is taken as whole seconds, so 75 gives "- [1:15] text" and 5 gives "-
        // [0:05] text"; a null text gives an empty label.
        mark?.forEach { item ->
            val seconds = item.time.toInt()
            text.append("\n- [").append(seconds / 60).append(':')
                .append(String.format(java.util.Locale.US, "%02d", seconds % 60)).append("] ")
                .append(item.text ?: "")
        }
        return text.toString()
    }

    /**
     * Writes the superclass data, then a presence flag so a null meta info reads back as null,
     * then type, supported flag and ENML, the order the Parcel constructor reads. The bitmap, its
     * size, the context, link and marks are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        if (mMetaInfo != null) {
            dest.writeInt(1)
            dest.writeString(mMetaInfo)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(mType)
        dest.writeInt(if (mbIsSupportedUri) 1 else 0)

        dest.writeString(mEnml)
    }

    /**
     * Describes the attachment for the editor, with id reused as name and hash. Previewable mimes
     * and ink get width, height, name and raw length; other mimes get icon urls and either the
     * meta text or, with useRawFileSize, the raw length.
     */
    fun toJson(
        id: String,
        isLinkedNote: Boolean,
        useMyThumbnail: Boolean,
        useRawFileSize: Boolean,
        useHttp: Boolean
    ): JsonObject {
        val resJson = JsonObject()
        var uri = uri
        val account = account
        // An ink resource with a known account is addressed by a provider resource uri built from
        // the user id, link state and guid instead of its own uri.
        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && account != null) {
            uri =
                ProviderContract.ResourceUriBuilder.build(account.getUserId(), isLinkedNote, mGuid)
        }
        // TIFF is reported as mime "text/plain" and TYPE_FILE, so it takes the icon branch below.
        val isTif: Boolean = "image/tiff".equals(mMime, ignoreCase = true)
        resJson.addProperty("id", id)
        resJson.addProperty("name", id)
        resJson.addProperty("hash", id)
        resJson.addProperty("mime", if (isTif) "text/plain" else mMime)
        var urlStr = uri.toString()
        // With useHttp the local uri text is turned into a url by localToHttpUrl.
        resJson.addProperty("url", if (useHttp) localToHttpUrl(urlStr) else urlStr)
        resJson.addProperty("attachment_type", if (isTif) TYPE_FILE else mType)
        // Marks are added only when present and non-empty; a mark that fails to convert is printed
        // and skipped.
        if (mark != null && mark!!.size > 0) {
            var mark_array = JsonArray()
            for (mark_item in mark!!) {
                try {
                    var mark_json = JsonObject()
                    mark_json.addProperty("text", mark_item.text)
                    mark_json.addProperty("time", mark_item.time)
                    mark_array.add(mark_json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            resJson.add("mark", mark_array)

        }
        if ((FileUtils2.isPreviewableMime(mMime) && !isTif)
            || TextUtils.equals(mMime, "application/vnd.evernote.ink")
        ) {
            resJson.addProperty("width", mWidth)
            resJson.addProperty("height", mHeight)
            resJson.addProperty("filename", mFileName)
            resJson.addProperty("filesize", mLength)
        } else {
            resJson.addProperty("thumbnailURL", AttachmentIconResolver.getAttachmentIconUri(mMime))
            resJson.addProperty("contextURL", "content://com.obnevio.yinxiangprovider/overflowicon")
            resJson.addProperty("defaultActionURL", AttachmentIconResolver.getPreviewIconUri(mMime, useMyThumbnail))
            resJson.addProperty("filename", mFileName)
            if (!useRawFileSize) {
                resJson.addProperty("filesize", mMetaInfo)
            } else {
                resJson.addProperty("filesize", mLength)
            }
        }
        resJson.addProperty("metaexist", true)
        // uploadstate is always UPLOADED here.
        resJson.addProperty("uploadstate", UPLOADED)
        return resJson
    }

    /**
     * Same fields and branches as toJson, written to an AttributeMap with marks as an org.json
     * array and without an uploadstate entry.
     */
    fun toAttributeMap(
        id: String,
        isLinkedNote: Boolean,
        useMyThumbnail: Boolean,
        useRawFileSize: Boolean,
        useHttp: Boolean
    ): AttributeMap {
        val attr = AttributeMap.create()
        var uri = uri
        val account = account
        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && account != null) {
            uri =
                ProviderContract.ResourceUriBuilder.build(account.getUserId(), isLinkedNote, mGuid)
        }
        val isTif: Boolean = "image/tiff".equals(mMime, ignoreCase = true)
        attr.put("id", id)
        attr.put("name", id)
        attr.put("hash", id)
        attr.put("mime", if (isTif) "text/plain" else mMime)
        var urlStr = uri.toString()
        attr.put("url", if (useHttp) localToHttpUrl(urlStr) else urlStr)
        attr.put("attachment_type", if (isTif) TYPE_FILE else mType)
        if (mark != null && mark!!.size > 0) {
            attr.put("mark", this.mark)
            var mark_array = JSONArray()
            // JSONObject.put declares JSONException, so each mark is wrapped and a failing one is
            // printed and skipped.
            for (mark_item in mark!!) {
                try {
                    var mark_json = JSONObject()
                    mark_json.put("text", mark_item.text)
                    mark_json.put("time", mark_item.time)
                    mark_array.put(mark_json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            attr.put("mark", mark_array)
        }

        if ((FileUtils2.isPreviewableMime(mMime) && !isTif)
            || TextUtils.equals(mMime, "application/vnd.evernote.ink")
        ) {
            attr.put("width", mWidth)
            attr.put("height", mHeight)
            attr.put("filename", mFileName)
            attr.put("filesize", mLength)
        } else {
            attr.put("thumbnailURL", AttachmentIconResolver.getAttachmentIconUri(mMime))
            attr.put("contextURL", "content://com.obnevio.yinxiangprovider/overflowicon")
            attr.put("defaultActionURL", AttachmentIconResolver.getPreviewIconUri(mMime, useMyThumbnail))
            attr.put("filename", mFileName)
            if (!useRawFileSize) {
                attr.put("filesize", mMetaInfo)
            } else {
                attr.put("filesize", mLength)
            }
        }
        attr.put("metaexist", true)
        return attr
    }

    companion object {

        /**
         * Attachment kinds stored in mType. They are written to the parcel as ints and sent as
         * attachment_type, so changing a value changes what restored and serialized attachments
         * mean.
         */
        const val TYPE_UNKNOWN = 0
        const val TYPE_NEW_IMAGE = 1
        const val TYPE_NEW_VOICE = 2
        const val TYPE_NEW_VIDEO = 3
        const val TYPE_IMAGE = 4
        const val TYPE_VIDEO = 5
        const val TYPE_AUDIO = 6
        const val TYPE_FILE = 7
        const val TYPE_NEW_DALTETRO = 8
        const val TYPE_NEW_POST_IT = 9
        const val TYPE_DOCUMENT = 10
        const val TYPE_INK = 11
        const val TYPE_ARCHIVE = 12
        const val TYPE_MINDMAP_IMAGE = 13
        /**
         * Upload state strings; toJson always reports UPLOADED.
         */
        const val UPLOADED = "uploaded"
        const val UPLOADING = "uploading"
        @JvmField
        protected val LOG = Logger2.forTag("Attachment")

        /**
         * Read from resources via the application context when the companion initializes; it gives
         * both sides of defaultThumbnail.
         */
        private val BITMAP_WIDTH = Evernote.getAppContext().resources.getDimension(
            R.dimen.note_editor_attachment_width
        ).toInt()
        private val BITMAP_HEIGHT = Evernote.getAppContext().resources.getDimension(
            R.dimen.note_editor_attachment_height
        ).toInt()
        private val INVERSE_ORIENTATIONS = intArrayOf(
            0, 0, 0, 180,
            0, 0, 90, 0, 270, 0
        )

        /**
         * Rebuilds an Attachment through the protected Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Attachment> = object : Parcelable.Creator<Attachment> {
            override fun createFromParcel(`in`: Parcel): Attachment {
                return Attachment(`in`)
            }

            override fun newArray(size: Int): Array<Attachment?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Column sets for the metadata query. REMOTE_PROJECTION names the notes provider's columns
     * that the swapped keys read back; the others are MediaStore columns per media kind.
     */
    private object Projections {
        val REMOTE_PROJECTION = arrayOf(
            "filename",
            "filename",
            "length",
            "mime",
            "filename",
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
        )

        @SuppressLint("InlinedApi")
        val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
        )

        val AUDIO_PROJECTION = arrayOf(
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.DATA
        )

        val VIDEO_PROJECTION = arrayOf(
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATA
        )
    }
}

/**
 * The account the resource belongs to: the user its notes-provider uri names
 * (content://<authority>/user/<id>/...); null for a uri of elsewhere (a file, a picked content uri).
 */
@JvmName("accountOf")
fun DraftResource.getAccount(): Account2? {
    // Parses the uri, e.g. a path of user/42/... yields id 42 and that account. Another authority,
    // a trailing "user" segment or a non-numeric id gives null without asking the account manager.
    val uri = getUri() ?: return null
    // Only notes-provider uris carry a user id; file and picked content uris return null here.
    if (ProviderContract.AUTHORITY != uri.authority) return null
    val segments = uri.pathSegments
    val at = segments.indexOf("user")
    val userId = if (at >= 0 && at + 1 < segments.size) segments[at + 1].toIntOrNull() else null
    return userId?.let { AccountUtils.accountManager().getAccountById(it) }
}

/** The account of the resource, as getAccount() finds it from the uri. */
val DraftResource.account: Account2?
    get() = getAccount()
