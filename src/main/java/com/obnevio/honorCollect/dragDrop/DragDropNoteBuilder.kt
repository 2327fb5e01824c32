/*
 * Combines dropped items into one note. The constructor moves network-URL entries out of uris into
 * the text list, and it changes the caller's list in place. createDraftResources turns each
 * remaining URI into an Attachment and caches the list. buildContent writes ENML with one div per
 * text or URL entry, then one en-media per cached attachment, creating the attachments first if
 * needed. createNoteTitle picks a title from the item counts. saveNote passes a DragDropNote
 * wrapping this builder to NoteCreator, and getNotePath uses the same lazily created guid.
 * Failures are logged and reported through listener.onEmpty.
 */
package com.obnevio.honorCollect.dragDrop

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.evernote.util.AccountUtils
import broadcast.ContentClass
import app.callback2.DraftResourceListener
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.FileUtils2
import com.obnevio.R
import enml.EnmlSnippetParser
import logging3.Timber as Logger
import app.lanlevel.MediaHelper
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 可以将多个附件 和 多篇文本合成一篇笔记
 * uris 拖拽的数据,作为附件添加到笔记中
 * urls 文本数据,作为正文添加到笔记中
 */
class DragDropNoteBuilder(
        private val uris: MutableList<Uri>?,
        urls: List<String>?
) {

    /**
     * Stays null until createDraftResources runs; buildContent checks for null, so an empty list
     * is cached and not rebuilt.
     */
    private var draftResources: List<DraftResource>? = null
    internal var sourceTag: String = "dragdrop.android"
    private val context = Evernote.getAppContext()
    private val account = AccountUtils.accountManager().account
    private val untitledNote = context.getString(R.string.untitled_note)
    private val defaultNotebook = account.info().defaultNotebook
    /**
     * Holds both plain text and network URLs, taken from the urls argument and from any
     * network-URL entries of uris.
     */
    private val urls by lazy { mutableListOf<String>() }
    internal val sourceApp = "mobile.android"
    /**
     * Created once per builder, so getNotePath and saveNote refer to the same note.
     */
    private val noteGuid by lazy { Evernote.randomUuid() }
    /**
     * Lazy, so the time is fixed on first use and every fallback title from this builder is the
     * same.
     */
    private val timestampTitle by lazy {
        val textTimestamp = context.getString(R.string.timestamp_format_note_title)
        SimpleDateFormat(textTimestamp, Locale.getDefault())
                .format(Date(System.currentTimeMillis()))
    }

    internal var pelteLioType = ContentClass.PESO_SUPER_NOTE

    init {
        // A null urls argument adds nothing.
        this.urls += urls ?: mutableListOf()
        /*
        分类url和uri
        有uri的添加到附件列表中
         */
        uris?.let { clipDataUris ->
            val innerUris = mutableListOf<Uri>()
            clipDataUris.forEach {
                if (URLUtil.isNetworkUrl(it.toString())) {
                    this.urls += it.toString()
                } else {
                    innerUris += it
                }
            }
            // Clearing and refilling the same list object changes the caller's list, so after
            // construction uris holds only non-network URIs.
            clipDataUris.clear()
            clipDataUris.addAll(innerUris)
        }
    }

    /**
     * 创建附件资源
     */
    fun createDraftResources(): List<DraftResource> {
        val draftList = mutableListOf<DraftResource>()
        uris?.forEach {

            val mimeType = FileUtils2.getMimeType(it, context)

            // 获取uri当前的权限状态
            val permissionStatus = context.checkUriPermission(it,
                    android.os.Process.myPid(), android.os.Process.myUid(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // A URI that fails to become an Attachment is logged and skipped, so draftList can be
            // shorter than uris.
            runCatching {
                draftList += Attachment(context, it, mimeType)
            }.onFailure { error ->
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null,
                            "[HonorCollect] createDraftResource() onFailure:::$error,permissionStatus=$permissionStatus.")
                }
            }
        }
        // Cached so that buildContent and later calls reuse these same attachment objects.
        this.draftResources = draftList
        return draftList
    }

    fun buildContent(): String {
        val esb = StringBuilder()
        esb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
        urls.forEach { urlOrContent ->
            esb.append("<div>")
            // Network URLs become an escaped link under a label; any other string is escaped as
            // text by EnmlSnippetParser.
            if (URLUtil.isNetworkUrl(urlOrContent)) {
                // 网页url直接设置为 block tag
                val escapedUrl = TextUtils.htmlEncode(urlOrContent)
                val block = "原文链接：<br/><a href=\"$escapedUrl\">$escapedUrl</a>"
                esb.append(block)
            } else {
                // 文本转换为html
                val block = EnmlSnippetParser.escapeText(urlOrContent, true)
                esb.append(block)
            }
            esb.append("</div>")
        }

        // Attachments are created here only if createDraftResources has not run yet.
        if (draftResources == null) {
            createDraftResources()
        }

        // 添加附件到内容
        draftResources?.forEach {
            // Each attachment is referenced by its MIME type and its hash in hex.
            esb.append("<en-media type=\"").append(it.mMime)
            esb.append("\" hash=\"")
            esb.append(EvernoteUtils.bytesToHex(it.mResourceHash))
            esb.append("\"/>")
        }
        esb.append("</en-note>")
        return esb.toString()
    }

    fun createNoteTitle(): String {
        return runCatching {
            // Counts are taken after the init split, so a dropped web URL counts as a URL, not as
            // a file.
            val fileCount = uris?.size ?: 0
            val urlCount = urls.count()
            val count = urlCount + fileCount

            // With 0 items the title is the timestamp; with 1 item it is a file name or a text
            // prefix; with more items it is the timestamp.
            if (count <= 0) {
                timestampTitle
            } else if (count == 1) {
                // When the total is 1 and uris has it, urls is empty; otherwise urls holds the
                // single entry.
                if (uris?.count() == 1) {
                    // 获取文件名
                    val filename = FileUtils2.getFileNameAndRetryFlag(uris.first()).first
                    MediaHelper.stripTempExtension(filename)
                } else {
                    // 获取网址
                    urls[0].take(15)
                }
            } else {
                // 获取文件名
                uris?.forEach {
                    val filename = FileUtils2.getFileNameAndRetryFlag(it).first
                    val uid = android.os.Process.myUid()
                    val permissionStatus = context.checkUriPermission(it,
                            android.os.Process.myPid(), uid,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null,
                                "[HonorCollect] createNoteTitle() uid=$uid，fileName=$filename,permissionStatus=$permissionStatus")
                    }
                }
                timestampTitle
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[HonorCollect] createNoteTitle() onFailure:::$it ")
            }
        }.getOrDefault(timestampTitle)
    }

    /**
     * 获取笔记的文件路径
     */
    @Throws(FileNotFoundException::class)
    fun getNotePath(): String {
        // Uses the same noteGuid as saveNote and may throw FileNotFoundException.
        val fileHelper = account.fileHelper
        // noteGuid is created once, so this path matches the note that saveNote writes.
        return fileHelper.getNoteDirPath(noteGuid, false, true)
    }

    fun saveNote(listener: DraftResourceListener) {
        runCatching {
            val saveCallback = SaveFinishCallback(listener)
            // The note is created in the account's default notebook under noteGuid, with
            // saveCallback both set on the DragDropNote and passed to saveNote.
            NoteCreator(context, noteGuid, defaultNotebook, false, false,
                    DragDropNote(this@DragDropNoteBuilder).also { it.saveCallback = saveCallback }, account).saveNote(true,
                    true, saveCallback, false)
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[HonorCollect] saveNote() onFailure:::$it")
            }
            // Only exceptions thrown by this call end up here; upload errors reach the listener
            // through SaveFinishCallback instead.
            listener.onEmpty()
        }
    }
}
