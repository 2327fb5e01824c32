/*
 * Handles deep-link URIs whose host names a create-note action. It checks the secret query
 * parameter against a configured list, decodes the title, content, notebook name, image URLs and
 * tags, and starts note creation in the background. createNote downloads each image into a
 * temporary folder for the note and turns it into an attachment, writes the ENML content file,
 * resolves or creates the target notebook, and passes everything to NoteCreator through
 * DraftNoteSource. The images are collected before the ENML is written, because saveENMLFile
 * receives the collected resources.
 */
package com.obnevio.routing

import android.content.Context
import android.net.Uri
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.obnevio.clipper.ImageDownloader
import com.obnevio.clipper.bean.ClipImageBean
import com.obnevio.mindmap.export.MindMapUtils.runBlockingCoroutine
import app.config2.ConfigManager
import app.util3.AppUtils.getDraftFolder
import com.evernote.note.composer.draft.DraftCallback as DraftSource
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog
import app.image.Note
import org.json.JSONArray
import schedulers.RxSchedulers
import uriext.getQueryParam
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest

/**
 * 创建一篇笔记
 * 具体参数见[CreateNoteAction]
 */
class CreateNoteActionHandler : UriHandler {
    companion object {
        /**
         * Host names accepted by canHandle; a host must equal one of these strings exactly.
         */
        private val CREATE_NOTE_ACTIONS = arrayOf("create_note", "createnote", "create_peltelio")
        /**
         * Read once, when the companion object is first used, from a config value holding a JSON
         * array of strings; the default value holds a single entry. A value that is not a JSON
         * array makes JSONArray throw during that first use.
         */
        private val SECRETS = ConfigManager.getInstance().getValue(
            "create_note_secrets",
            "[\"YOUR_CREATE_NOTE_SECRET\"]"
        ).let { secrets ->
            val jsonArray = JSONArray(secrets)
            val secretList = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getString(i)
                secretList.add(jsonObject)
            }
            secretList.toTypedArray()
        }
    }

    /**
     * Bundles the decoded query values. Because the fields are arrays, the data class equals
     * compares them by reference, not by content.
     */
    data class CreateNoteAction(
        val secret: String,
        val title: String?,
        val content: String?,
        val notebookName: String?,
        val imageUrls: Array<String>?,
        val tags: Array<String>?
    )

    /**
     * Returns early when the secret is missing or not accepted, or when title, content and images
     * are all empty. Otherwise it schedules createNote and returns at once, without waiting for
     * the note to be saved.
     */
    override fun handle(account: Account2?, context: Context, uri: Uri) {
        // The query carries the secret, so it is left out of the log
        if (AppLog.isLoggable(4, null)) AppLog.logWithoutTag(
            4,
            null,
            null,
            "handle uri: ${uri.buildUpon().clearQuery().build()}"
        )
        val secret = uri.getQueryParam("secret")?.let { Uri.decode(it) }
        if (secret.isNullOrEmpty()) {
            if (AppLog.isLoggable(6, null)) AppLog.logWithoutTag(
                6,
                null,
                null,
                "secret is empty, skip create note"
            )
            return
        }
        /**
         * If the configured list contains the literal entry ignore_secrets, any non-empty secret
         * is accepted.
         */
        if (!SECRETS.contains("ignore_secrets") && !SECRETS.contains(secret)) {
            if (AppLog.isLoggable(6, null)) AppLog.logWithoutTag(
                6,
                null,
                null,
                "secret is not correct, skip create note"
            )
            return
        }
        val title = uri.getQueryParam("title")?.let { Uri.decode(it) }
        val content = uri.getQueryParam("content")?.let { Uri.decode(it) }
        val notebookName = uri.getQueryParam("notebookName")?.let { Uri.decode(it) }
        /**
         * image_urls must be a JSON array of strings, and only the first nine entries are kept, so
         * 12 URLs become the first 9. Malformed JSON throws here in handle, outside the try block
         * below.
         */
        val imageUrls = uri.getQueryParam("image_urls")?.let { Uri.decode(it) }?.let {
            val jsonArray = JSONArray(it)
            val imageUrlList = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getString(i)
                imageUrlList.add(jsonObject)
            }
            imageUrlList.take(9).toTypedArray()
        }
        val tags = uri.getQueryParam("tags")?.let { Uri.decode(it) }?.let {
            val jsonArray = JSONArray(it)
            val tagList = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getString(i)
                tagList.add(jsonObject)
            }
            // At most three tags are kept, in their original order.
            tagList.take(3).toTypedArray()
        }

        /**
         * A notebook name or tags alone do not create a note. An empty image_urls array counts as
         * no images.
         */
        if (title.isNullOrEmpty() && content.isNullOrEmpty() && imageUrls.isNullOrEmpty()) {
            if (AppLog.isLoggable(4, null)) AppLog.logWithoutTag(
                4,
                null,
                null,
                "title, content and imageUrls are all empty, skip create note"
            )
            return
        }
        if (AppLog.isLoggable(4, null)) AppLog.logWithoutTag(
            4,
            null,
            null,
            "title: $title, content: $content, notebookName: $notebookName, " +
                "imageUrls: ${imageUrls?.contentToString()}, tags: ${tags?.contentToString()}"
        )
        val action = CreateNoteAction(secret, title, content, notebookName, imageUrls, tags)

        /**
         * Runs in GlobalScope, so the work is not tied to the caller's lifecycle. Any exception
         * from createNote, including a null account, is caught and logged.
         */
        GlobalScope.launch(block = {
            try {
                createNote(action, notebookName, account!!, context)
            } catch (e: Exception) {
                AppLog.log(6, null, e, null)
            }
        })
    }

    suspend fun createNote(
        action: CreateNoteAction,
        notebookName: String?,
        account: Account2,
        context: Context
    ) {
        // The same temporary guid names the temporary image folder and the note directory, and it
        // is also passed to NoteCreator and DraftImageCleaner. All of these must share one value.
        val noteTempGuid = Evernote.randomUuid()
        val resources = mutableListOf<DraftResource>()
        action.imageUrls?.let {
            runBlockingCoroutine {
                val imageDownloader = ImageDownloader()
                // One coroutine is launched per URL, so the downloads can proceed concurrently
                // within the block's scope.
                it.forEach { url ->
                    launch {
                        // The folder key is derived from the URL with an MD5 digest, so each URL
                        // gets its own subfolder. A new MessageDigest is created for each URL
                        // because instances are not thread-safe.
                        val key = DraftResourceLoader.urlToKey(url, MessageDigest.getInstance("MD5"))
                        val tempFolder = "${
                            getDraftFolder(
                                account.fileHelper,
                                noteTempGuid,
                                "temp_images",
                                account
                            )
                        }/$key"
                        // Suspends until the Rx download, subscribed on the io scheduler, reports
                        // either a ClipImageBean or an error. Both callback wrappers are handed
                        // the continuation.
                        val result = suspendCancellableCoroutine<ClipImageBean> { continuation ->
                            imageDownloader.download(url, tempFolder, url)
                                .subscribeOn(RxSchedulers.io())
                                .subscribe(
                                    ClipImageResumeCallback(continuation)::invoke,
                                    ClipImageErrorCallback(continuation)::invoke
                                )
                        }

                        // The attachment takes its name and size from the downloaded file and its
                        // mime type from the download result.
                        val file = File(result.filePath)
                        resources.add(
                            Attachment(
                                context, Uri.fromFile(file), 4,
                                file.name, result.mimeType, file.length(), null, null
                            )
                        )
                    }
                }
            }
        }

        runBlockingCoroutine {
            // A FileNotFoundException is logged and turns draftFolder into null.
            val draftFolder = try {
                account.fileHelper.getNoteDirPath(noteTempGuid, false, true)
            } catch (e: FileNotFoundException) {
                if (AppLog.isLoggable(4, null)) AppLog.logWithoutTag(
                    4,
                    null,
                    null,
                    "Failed to get note draft folder"
                )
                null
            }
            val enmlFilePath = "$draftFolder/content.enml"

            // Writes the ENML on the IO dispatcher, before the save starts, because
            // DraftNoteSource points NoteCreator at this file. The content may be null.
            withContext(
                Dispatchers.IO,
                { saveENMLFile(action.content, resources.toTypedArray(), enmlFilePath) }
            )

            launch(block = {
                val notebookGuid = async(Dispatchers.IO) {
                    when {
                        notebookName.isNullOrEmpty() -> {
                            account.info().defaultNotebook
                        }
                        !account.notebooks().isNotebookNameTaken(notebookName) -> {
                            account.notebooks().createNotebook(notebookName, false).guid
                        }
                        else -> {
                            account.notebooks().getNotebookGuidByName(notebookName, false)
                        }
                    }
                }
                val uri = Uri.fromFile(File(enmlFilePath))

                val draftNoteSource = DraftNoteSource(action.secret, action.title, uri, resources, action.tags ?: emptyArray())
                NoteCreator(
                    context, noteTempGuid, notebookGuid.await(), false,
                    false, draftNoteSource, account
                )
                    .saveNote(true, true, DraftImageCleaner(account, noteTempGuid), false)
            })
        }
    }

    /**
     * Supplies NoteCreator with the title, tags, downloaded resources and ENML location for the
     * new note.
     */
    private class DraftNoteSource(private val channel: String, private val title: String?, private val uri: Uri, private val draftResources: List<DraftResource>, private val tags: Array<String>) : DraftSource() {
        override fun getTags(): MutableList<String> {
            return tags.toMutableList()
        }

        override fun getResources(): List<DraftResource> {
            return draftResources
        }

        /**
         * Marks the note as a super note and sets its title and source application. A null
         * metaInfo is left untouched.
         */
        override fun getMetaInfo(metaInfo: MetaInfo?) {
            metaInfo?.let {
                it.contentClass = ContentClass.SUPER_NOTE
                it.source = ContentClass.SUPER_NOTE.contentClass
                it.setTitle(title)
                it.sourceApplication = channel
            }
        }

        override fun getSourceENMLUri(): Uri {
            return uri
        }

        fun isDraft(): Boolean {
            return true
        }

        fun getNoteType(note: Note): Int {
            return 1
        }

        /**
         * Only failures are logged; the guid of a successfully saved note is not used.
         */
        override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
            if (error != null) AppLog.log(6, null, null, "create note failed: $error")
        }
    }

    override fun canHandle(uri: Uri): Boolean {
        // A URI with no host never matches.
        return uri.host in CREATE_NOTE_ACTIONS
    }
}
