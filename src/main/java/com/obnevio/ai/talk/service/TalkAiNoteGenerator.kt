/*
 * Turns a list of AI chat items into a saved note. generateNote collects the material references
 * in the chat events, loads their rows from library_data and downloads any that have no local
 * file. It then picks the target notebook and hands a ChatNoteDraft to NoteCreator, suspending
 * until the save callback completes a deferred with the note's info. ChatNoteDraft writes the ENML
 * body from chat summaries and events, and lists the downloaded materials as attachments. The
 * Material objects are shared mutable state: the download step sets hasLocalFile and
 * localFilePath, and the draft later reads them to decide what to embed.
 */
package com.obnevio.ai.talk.service

import android.net.Uri
import android.text.TextUtils
import app.state.ChatItemType
import com.evernote.Evernote
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtils2
import com.evernote.util.MiscUtils
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.ReasoningEvent
import com.obnevio.ai.talk.session.TextEvent
import com.obnevio.ai.talk.util.markdownToHtml
import com.obnevio.library.bean.Material
import com.obnevio.library.database.queryMaterials
import app.image.Note
import draftprovider.BaseDraftProvider
import app.library.ui.MaterialFiles
import logging3.Timber as DebugLogger
import notesource.NoteSources as NoteSource
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

object TalkAiNoteGenerator {

    /**
     * Used only for the note title in fillMetaInfo. It is built lazily on first use, with the
     * locale from LocaleUtils2.
     */
    private val dateFormat by lazy {
        SimpleDateFormat(
            "yyyy年MM月dd日HH:mm",
            LocaleUtils2.getLocale()
        )
    }

    /**
     * Reads the title, update time, linked flag and source of the saved note, then completes the
     * deferred that generateNote awaits. Any Throwable completes it with null, so a failed lookup
     * still resumes the caller instead of leaving the await pending.
     */
    private fun completeNoteInfo(
        finishDeferred: CompletableDeferred<TalkAiNoteInfo?>,
        noteGuid: String
    ) {
        try {
            val noteTitle = account().uiHelper.getNoteTitle(noteGuid, false)
            val updateTime = account().uiHelper.getUpdateTime(noteGuid)
            val linked = account().uiHelper.isLinked(noteGuid, false)
            val shopId = account().uiHelper.getNoteSource(noteGuid, false)
            finishDeferred.complete(
                TalkAiNoteInfo(
                    noteGuid,
                    noteTitle,
                    updateTime,
                    linked,
                    shopId
                )
            )
        } catch (e: Throwable) {
            DebugLogger.e(e) { "generate note failed" }
            finishDeferred.complete(null)
        }
    }

    /**
     * The account is looked up again on every call rather than cached, so each use reads the
     * manager's current account.
     */
    private fun account(): Account2 {
        return com.evernote.util.AccountUtils.accountManager().account
    }

    /**
     * Both the note URL and the link text are HTML-encoded so that quotes or brackets cannot break
     * the href attribute or the ENML; for example, the text "a<b" is written as "a&lt;b".
     */
    private fun buildNoteLink(noteGuid: String, text: String): String {
        val url = TextUtils.htmlEncode(EvernoteLinks.buildNoteViewUriForAccount(account(), noteGuid, "").toString())
        return "<div><a href=\"$url\">${TextUtils.htmlEncode(text)}</a></div>"
    }

    /**
     * Only materials without a local file are downloaded, and a null or all-local list launches
     * nothing. Each download is a child coroutine in scope, and joinAll suspends until every one
     * has finished. hasLocalFile is set on failure too, so failed materials are skipped later by
     * appendMaterialBlock and getResources.
     */
    private suspend fun downloadMissingMaterials(scope: CoroutineScope, materials: ArrayList<Material>?) {
        materials?.filter { !it.hasLocalFile }?.takeIf { it.isNotEmpty() }?.map { material ->
            scope.launch {
                DebugLogger.i { "====== start downloadMaterialFile  ${material.name} ======" }
                val success = (AppInitHelper.noteService as TalkAiNoteServiceImpl).downloadMaterialFile(material.materialId!!)
                if (success) {
                    // The path is recorded only on success.
                    material.localFilePath = MaterialFiles.getMaterialFilePath(material)
                }
                material.hasLocalFile = success
                DebugLogger.i { "downloadMaterialFile ${material.name} $success" }
            }
        }?.joinAll()
    }

    /**
     * A null or empty chat list returns null before any database or notebook work.
     */
    suspend fun generateNote(scope: CoroutineScope, chats: List<TalkAIChatItem>?): TalkAiNoteInfo? {
        if (chats.isNullOrEmpty()) return null

        // This stays null if addNote fails before NoteCreator is built, in which case the catch
        // block makes no second save call.
        var draftSaver: DraftSaver? = null

        suspend fun addNote(): TalkAiNoteInfo? {
            val contents = chats.map { it.content }
            val allEvents = contents.flatten()
            // Keeps only ObjectEvents whose objectType is MATERIAL; their meta guids are the
            // library rows to load.
            val materialGuids = allEvents.filter {
                it is ObjectEvent && it.meta.objectType == "MATERIAL"
            }.map { (it as ObjectEvent).meta.guid }

            // This is a list despite its name. It is null when no materials are referenced, so the
            // download step, appendMaterialBlock and getResources all skip material handling.
            val materialMap = if (materialGuids.isEmpty()) {
                DebugLogger.i { "no material" }
                null
            } else {
                ArrayList<Material>(materialGuids.size)
            }
            val db = account().database.readableDatabase
            // One query per guid with a bound parameter, appending every row that queryMaterials
            // returns.
            materialGuids.forEach { guid ->
                val c = db.rawQuery(
                    "SELECT * FROM library_data " +
                        "WHERE `guid` = ?", arrayOf(guid)
                )
                materialMap?.addAll(queryMaterials(c))
            }

            // This must finish before the draft is saved, because ChatNoteDraft decides what to
            // embed from the hasLocalFile and path values set here.
            downloadMissingMaterials(scope, materialMap)

            // The same fresh guid names the note for NoteCreator and locates the content file in
            // writeContentFile.
            val noteGuid = Evernote.randomUuid()
            val context = Evernote.getAppContext()
            val notebookUtil = account().noteStoreProvider
            val targetNotebookName = "AI助理"
            // An existing notebook with this name is reused. Otherwise the guid comes from
            // validateNotebookName, which the log line treats as creating the notebook.
            val parentNotebookGuid = if (notebookUtil.isNotebookNameTaken(targetNotebookName)) {
                DebugLogger.i { "笔记本【$targetNotebookName】已存在" }
                notebookUtil.getNotebookGuidByName(targetNotebookName, false)
            } else {
                DebugLogger.i { "创建笔记本【$targetNotebookName】" }
                notebookUtil.validateNotebookName(targetNotebookName, false).guid
            }
            val provider = ChatNoteDraft(noteGuid, chats, materialMap)
            val noteCreator = NoteCreator(
                context,
                noteGuid,
                parentNotebookGuid,
                false,
                false,
                provider,
                account()
            )
            // Set before saveNote runs, so the catch block in generateNote can still reach the saver
            // if saveNote or the await throws.
            draftSaver = noteCreator
            noteCreator.getDraftNote().setSourceApplication("mobile.android")
            // Completed only by the saveNote callback through completeNoteInfo, so the await below
            // resumes only once that callback runs.
            val finishDeferred = CompletableDeferred<TalkAiNoteInfo?>()
            noteCreator.saveNote(
                true,
                false,
                {
                    completeNoteInfo(finishDeferred, noteGuid)
                },
                false
            )
            return finishDeferred.await()
        }

        // The nested try keeps a failure of the second saveNote call from replacing the original
        // error. Both failures are logged, and null is returned.
        return try {
            addNote()
        } catch (e: Exception) {
            try {
                draftSaver?.saveNote(false, true, null, true)
            } catch (t: Throwable) {
                DebugLogger.e(t) { "discard draft failed" }
            }
            DebugLogger.e(e) { "generate note failed" }
            null
        }
    }

    /**
     * Draft provider that NoteCreator queries for the note body, attachments and metadata. It
     * shares the materials list that generateNote filled in and updated through the download step.
     */
    class ChatNoteDraft(
        private val noteGuid: String, // note guid
        private val chats: List<TalkAIChatItem>,
        private val materials: ArrayList<Material>?
    ) : BaseDraftProvider() {

        /**
         * Null or empty text adds nothing. Newlines become <br/> and highlight wraps the block in
         * bold; for example, "a\nb" highlighted becomes "<div><b>a<br/>b</b></div>". The text is
         * not escaped here, so callers encode it first or pass HTML.
         */
        private fun appendTextBlock(content: StringBuffer, text: String?, highlight: Boolean) {
            if (text.isNullOrEmpty()) {
                return
            }
            val brText = text.replace("\n", "<br/>")
            content.append(
                if (highlight) {
                    "<div><b>$brText</b></div>"
                } else {
                    "<div>$brText</div>"
                }
            )
        }

        /**
         * The en-media tag refers to a resource by hash, so it is only written when the material
         * was downloaded and has both a hash and a mime type. The matching file is attached by
         * getResources.
         */
        private fun appendMaterialBlock(content: StringBuffer, materialGuid: String?) {
            if (materialGuid.isNullOrEmpty()) {
                return
            }
            val material = materials?.firstOrNull { it.materialId == materialGuid } ?: return
            if (!material.hasLocalFile) {
                DebugLogger.i { "material ${material.name} has no local file when generate note" }
                return
            }
            // if file hash和mime字段为空，说明无文件，跳过添加加
            if (material.resourceHash.isNullOrEmpty() || material.mime.isNullOrEmpty()) {
                return
            }
            content.append(
                "<div>" +
                    "<en-media hash=\"${TextUtils.htmlEncode(requireNotNull(material.resourceHash))}\" type=\"${TextUtils.htmlEncode(requireNotNull(material.mime))}\" /></div>"
            )
            DebugLogger.i { "appendMaterialBlock ${material.name} ${material.mime} ${material.extension}" }
        }

        /**
         * The content goes to content.enml in the directory for this note's guid, wrapped in the
         * ENML header and en-note element.
         */
        @Throws(IOException::class)
        override fun writeContentFile(): Uri {
            val basePath = account().linkedNotebookProvider.getNoteDirPath(noteGuid, false, true)
            val contentFile = File("$basePath/content.enml")
            val contentFilePath = contentFile.absolutePath
            val enmlContent = StringBuffer().append(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM " + "\"http://xml.evernote.com/pub/enml2.dtd\">"
            ).append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
            // Any failure while appending the chats is only logged, so a partial body still gets
            // the closing tag and is written.
            runCatching {
                // Stays true until the first question has been written. Later questions get a
                // blank line before them; for Q1, A1, Q2, no break goes before Q1 and one goes
                // before Q2.
                var appendSpace = true
                chats.forEach { chat ->
                    val highlight = chat.type == ChatItemType.QUESTION
                    if (highlight && !appendSpace) {
                        enmlContent.append("<div><br /></div>")
                    }

                    // The summary is converted from Markdown to HTML and is not escaped again.
                    appendTextBlock(enmlContent, markdownToHtml(chat.summary), highlight)

                    // Text and reasoning events are left out, as is any event whose wantToSaveNote
                    // is false.
                    chat.content.filter { event: Event -> event.wantToSaveNote() && event !is TextEvent && event !is ReasoningEvent }
                        .forEach { event ->
                            if (event is ObjectEvent) {
                                when (event.meta.objectType) {
                                    "MATERIAL" -> {
                                        appendMaterialBlock(enmlContent, event.meta.guid)
                                    }

                                    "NOTE" -> {
                                        val noteGuid = event.meta.guid
                                        val text = event.text
                                        if (noteGuid.isNullOrEmpty()) {
                                            // Skips only this event; the rest of the chat
                                            // continues.
                                            return@forEach
                                        }
                                        enmlContent.append(buildNoteLink(noteGuid, text ?: ""))
                                        DebugLogger.i { "appendNoteHrefBlock $noteGuid $text" }
                                    }

                                    else -> {
                                        // Other object types fall back to their encoded text,
                                        // highlighted like the chat they belong to.
                                        appendTextBlock(enmlContent, event.text?.let { TextUtils.htmlEncode(it) }, highlight)
                                    }
                                }
                            } else {
                                appendTextBlock(enmlContent, event.text?.let { TextUtils.htmlEncode(it) }, highlight)
                            }
                        }

                    if (highlight && appendSpace) {
                        appendSpace = false
                    }
                }

                // A trailing blank line follows the last chat.
                enmlContent.append("<div><br /></div>")
            }.onFailure { e ->
                DebugLogger.e(e) { "appendChats failed" }
            }

            enmlContent.append("</en-note>")
            // Kotlin's toByteArray defaults to UTF-8, which matches the encoding declared in the
            // XML header.
            FileUtils2.writeBytesToFile(contentFilePath, (enmlContent.toString()).toByteArray())
            val uri = Uri.fromFile(contentFile)
            return uri
        }

        /**
         * Attaches only downloaded materials whose path from getPathInfo is non-empty and exists
         * on disk. The rest are logged and skipped, so their en-media blocks have no matching
         * resource.
         */
        override fun getResources(): List<DraftResource> {
            if (materials.isNullOrEmpty()) {
                return emptyList()
            }
            val resources = ArrayList<DraftResource>(materials.size)
            materials.filter { it.hasLocalFile }
                .forEach { material ->
                    val localPath = material.getPathInfo()?.path
                    if (localPath.isNullOrEmpty()) {
                        DebugLogger.i { "material ${material.name} ${material.getPathInfo()} path is empty when generate note" }
                        return@forEach
                    }
                    val file = File(localPath)
                    if (file.exists()) {
                        resources.add(
                            Attachment(
                                Evernote.getInstance(),
                                Uri.fromFile(file),
                                10,
                                material.name,
                                material.mime,
                                material.resourceSize,
                                null,
                                null
                            )
                        )
                        DebugLogger.i { "add attachment ${material.name} ${material.getPathInfo()} when generate note get resources" }
                    } else {
                        DebugLogger.i { "material ${material.name} ${material.getPathInfo()} file not exist when generate note" }
                    }
                }
            return resources
        }

        override fun getTags(): List<String> {
            return emptyList()
        }

        /**
         * The title is the fixed notebook-name prefix followed by the current time in dateFormat.
         */
        override fun fillMetaInfo(metaInfo: MetaInfo) {
            metaInfo.setTitle("AI助理${dateFormat.format(System.currentTimeMillis())}")
            metaInfo.setSource(NoteSource.TALK_AI)
        }

        /**
         * Returns null here; generateNote passes the target notebook guid to NoteCreator directly.
         */
        override fun getNotebookGuid(): String? {
            return null
        }

        override fun setSyncing(b: Boolean) {
            // Do nothing
        }

        /**
         * Always allows the draft to be saved.
         */
        override fun canSaveDraft(): Boolean {
            DebugLogger.i { "开始保存draft" }
            return true
        }

        override fun onStart() {
            // Do nothing
        }

        override fun onMetaChanged(metaInfo: MetaInfo) {
            // Do nothing
        }

        /**
         * A non-empty error posts a failure toast on the main thread. This hook does not touch the
         * deferred, which only the saveNote callback completes.
         */
        override fun onDraftSaved(error: String?, noteGuid: String?, done: Boolean) {
            DebugLogger.i { "保存draft完成 {error='$error', noteGuid='$noteGuid', done='$done'}" }
            if (error != null && error.isNotEmpty()) {
                MiscUtils.runOnMainThread(OperationFailedToastRunnable.INSTANCE)
            }
        }

        /**
         * The same priority is returned for every note.
         */
        override fun getPriority(note: Note): Int {
            return 1
        }
    }
}
