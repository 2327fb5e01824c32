package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.image.Note
import broadcast.ContentClass
import callback.DraftCallbackAdapter
import com.evernote.client.Account2
import com.evernote.clipper.ClipItem
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.util.ContentClassUtil
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.clipper.bean.ClipBean
import logging3.Timber as AppLog
import java.io.File
import java.security.MessageDigest

/**
 * The intermediate artifacts of one clip of a note ([clipInfo]) between the page being clipped and
 * the note being written: the clipped page ([ClipBean]: title, HTML, base URL and image URLs) and
 * its downloaded images, kept in a folder of their own per account and note.
 *
 * The steps: [saveClip] keeps the clipped page and moves the note's content class on to the
 * post-clip one (so the image download picks it up); the image download asks [readImageUrls] and
 * stores each image at [getImageFilePath]; [finalizeClip] turns the page into the note's ENML, with
 * the images as its resources, and then drops the folder. A clip that cannot go on is kept as a
 * failure page ([saveFailedClip]) that [finalizeClip] writes the same way.
 */
class ClipDraftManager(val account: Account2, val context: Context, val clipInfo: ClipItem) {

    /** Told once a clip has been written to its note ([error] null) or could not be. */
    interface ClipFinishListener {
        fun onFinish(clipId: String, error: String?)
    }

    private val clipDir: File = File(context.filesDir, "mitano_clips/${account.userId}/${clipInfo.guid}")
    private val clipFile: File get() = File(clipDir, CLIP_FILE)
    private val failedMarker: File get() = File(clipDir, FAILED_MARKER)
    private val imageDir: File get() = File(clipDir, IMAGE_DIR)

    /** Whether a clipped page (or a failure page) is kept for the note. */
    fun hasDraftContent(): Boolean = clipFile.isFile && clipFile.length() > 0L

    /** Whether the note has attempts left: each failed write of the clip counts one. */
    fun hasPendingUpdate(): Boolean = clipInfo.attemptCount < clipInfo.maxAttempts

    /** Stores [attempt] as the note's clip attempt count; false when it could not be written. */
    fun updateClipAttempt(attempt: Int): Boolean = clipInfo.saveAttempts(attempt, clipInfo.guid)

    /** The image URLs of the kept page, each once, in page order; empty without a page. */
    fun readImageUrls(): List<String> = readClip()?.imageSources.orEmpty().distinct()

    /** The name an image is stored under: the hex MD5 of its URL. */
    fun hashUrl(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    /** Where the image of [url] is stored, or null when the image folder cannot be made. */
    fun getImageFilePath(url: String): String? {
        val dir = imageDir
        if (!dir.isDirectory && !dir.mkdirs()) {
            return null
        }
        return File(dir, hashUrl(url)).path
    }

    /**
     * Keeps the clipped page [bean] for the note, then moves the note's content class on to its
     * post-clip one. [completion] hears whether both were done; on success the clip's own source
     * (a local clip file) is released first.
     */
    fun saveClip(bean: ClipBean, completion: ((Boolean) -> Unit)?) {
        val done = GuardedCompletion(this, completion)
        if (!writeClip(bean, false)) {
            done(false)
            return
        }
        val next = when (currentContentClass()) {
            ContentClassUtil.WECHAT_WEB_CLIP -> ContentClassUtil.POST_WECHAT_WEB_CLIP
            else -> ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
        }
        var editor: DraftNoteEditor? = null
        try {
            editor = openEditor(ContentClassSave(next, done))
            editor.saveDone()
        } catch (e: Exception) {
            // saveDone has told the callback already when the save itself failed; a failure to
            // open the editor is told here
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, e, "failed to mark note ${clipInfo.guid} as clipped")
            }
            if (editor == null) {
                done(false)
            }
        }
    }

    /**
     * Keeps a failure page in place of the clip (why it failed, when known, and a link to the page
     * that could not be clipped), so that [finalizeClip] writes it to the note and the note leaves
     * the clip queue. [completion] hears whether it was kept.
     */
    fun saveFailedClip(reason: String?, completion: (Boolean) -> Unit) {
        val url = clipInfo.sourceUrl
        val html = StringBuilder("<div>")
                .append(TextUtils.htmlEncode(context.getString(R.string.mitano_clip_failed)))
        if (!reason.isNullOrEmpty()) {
            html.append("<br/>").append(TextUtils.htmlEncode(reason))
        }
        if (!url.isNullOrEmpty()) {
            val link = TextUtils.htmlEncode(url)
            html.append("<br/><a href=\"").append(link).append("\">").append(link).append("</a>")
        }
        html.append("</div>")
        completion(writeClip(ClipBean(clipInfo.title ?: "", html.toString(), url ?: "", emptyList()), true))
    }

    /**
     * Writes the kept page to the note as its ENML, with [images] (by image URL) as its resources;
     * images missing from it are left out of the page. A clipped page moves the note on to the
     * automatic abstract when it asked for one; a failure page ends the note's clipping. The folder
     * is dropped once the note is written; a failed write counts one attempt. [listener] hears the
     * outcome on the calling thread.
     */
    fun finalizeClip(images: Map<String, Attachment>?, listener: ClipFinishListener) {
        val guid = clipInfo.guid
        val bean = readClip()
        if (bean == null) {
            listener.onFinish(guid, "no clip content for note $guid")
            return
        }
        val save = FinalizeSave(listener)
        try {
            val failed = failedMarker.isFile
            val resources = LinkedHashMap<String, DraftResource>()
            images?.let { resources.putAll(it) }
            val body = HtmlToEnmlConverter(resources)
                    .convert(bean.content, clipInfo.currentType == ClipItem.ClipType.ARTICLE)
            val enml = ENML_HEAD + "<en-note>" +
                    body.replaceFirst(BODY_OPEN, "<div").replace(BODY_CLOSE, "</div>") + "</en-note>"
            val contentFile = File(clipDir, CONTENT_FILE)
            contentFile.writeText(enml, Charsets.UTF_8)
            save.contentUri = Uri.fromFile(contentFile)
            save.resources = ArrayList(resources.values)
            save.title = bean.title
            save.contentClass = if (!failed && currentContentClass() == ContentClassUtil.POST_WECHAT_WEB_CLIP) {
                ContentClassUtil.AUTO_GENERATE_ABSTRACT
            } else {
                ""
            }
            openEditor(save).saveDone()
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, e, "failed to finalize clip of note $guid")
            }
            save.finish(e.toString())
        }
    }

    /** Drops the kept page and images. */
    fun clear() {
        clipDir.deleteRecursively()
    }

    private fun readClip(): ClipBean? = try {
        if (hasDraftContent()) Gson().fromJson(clipFile.readText(Charsets.UTF_8), ClipBean::class.java) else null
    } catch (e: Exception) {
        if (AppLog.isLoggable(6, null)) {
            AppLog.log(6, null, e, "unable to read clip of note ${clipInfo.guid}")
        }
        null
    }

    private fun writeClip(bean: ClipBean, failed: Boolean): Boolean = try {
        if (!clipDir.isDirectory && !clipDir.mkdirs()) {
            false
        } else {
            clipFile.writeText(Gson().toJson(bean), Charsets.UTF_8)
            if (failed) failedMarker.createNewFile() else failedMarker.delete()
            true
        }
    } catch (e: Exception) {
        if (AppLog.isLoggable(6, null)) {
            AppLog.log(6, null, e, "unable to keep clip of note ${clipInfo.guid}")
        }
        false
    }

    private fun currentContentClass(): String? =
            ClipNoteQueries.queryContentClassOfNote(account, clipInfo.guid, clipInfo.isLinkedNotebook)

    private fun openEditor(callback: DraftCallback): DraftNoteEditor {
        val guid = clipInfo.guid
        val linked = clipInfo.isLinkedNotebook
        val notebookGuid = account.uiHelper.getNotebookGuidForNote(guid, linked)
        return DraftNoteEditor(context, guid, notebookGuid, linked, account.uiHelper.getNoteState(guid), callback, account)
    }

    /** A save that changes only the note's content class, and tells [done] how it went. */
    private class ContentClassSave(private val contentClass: String, private val done: (Boolean) -> Unit) : DraftCallbackAdapter() {
        override fun onMetaInfoCreated(metaInfo: MetaInfo?) {
            metaInfo?.setContentClass(ContentClass.of(contentClass))
        }

        override fun onError(errorType: String?, errorMessage: String?, needAlert: Boolean) = done(false)

        override fun onSaved(noteGuid: String?, conflictingSave: Boolean) = done(true)
    }

    /** The save of the clip's ENML; tells the listener once, however the save ends. */
    private inner class FinalizeSave(private val listener: ClipFinishListener) : DraftCallback() {
        var contentUri: Uri? = null
        @get:JvmName("resourceList")
        var resources: List<DraftResource>? = null
        var title: String = ""
        var contentClass: String = ""
        private var finished = false

        override fun getMetaInfo(metaInfo: MetaInfo) {
            if (TextUtils.isEmpty(metaInfo.title) && title.isNotEmpty()) {
                metaInfo.setTitle(title)
            }
            metaInfo.setContentClass(ContentClass.of(contentClass))
        }

        override fun getSourceENMLUri(): Uri? = contentUri

        override fun getResources(): List<DraftResource>? = resources

        override fun getTags(): List<String>? = null

        override fun onConflictDetection(storedNote: Note): Int = 1

        override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) = finish(error)

        fun finish(error: String?) {
            if (finished) return
            finished = true
            if (error == null) {
                clear()
            } else {
                AttemptCountUpdater.asyncUpdateAttemptCount(this@ClipDraftManager, clipInfo.attemptCount + 1)
            }
            listener.onFinish(clipInfo.guid, error)
        }
    }

    companion object {
        private const val CLIP_FILE = "clip.json"
        private const val FAILED_MARKER = "failed"
        private const val IMAGE_DIR = "images"
        private const val CONTENT_FILE = "content.enml"
        private const val BODY_OPEN = "<body"
        private const val BODY_CLOSE = "</body>"
        private const val ENML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
    }
}
