/*
 * Turns an audio recording into a new note, either directly from a file path or from a share or
 * open Intent carrying an audio Uri. createNoteFromIntent filters the Intent, requests a sync and
 * hands the Uri to createNoteFromUri, which runs the work on a background scope and reports
 * through a callback. createNote checks the file, hashes it, prepares an empty ENML draft file,
 * picks a notebook and reads the duration. It then suspends until the NoteCreator save path
 * resumes the continuation it was given.
 */
package com.obnevio.everreccard.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.FileUtils2
import com.evernote.util.AccountUtils
import com.obnevio.mindmap.export.MindMapUtils
import app.audio.AudioNoteHelper
import logging3.Timber as AppLog
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * EverRecCard 笔记创建工具类
 */
object EverRecCardNoteHelper {

    /** 分享/打开时可接收的音频类型（Intent.type 含其一即可） */
    private val SUPPORTED_AUDIO_TYPES = listOf("audio/")

    /**
     * Runs on the IO dispatcher with a SupervisorJob, so one failed launch does not cancel the
     * scope for later note creations.
     */
    private val scope =
        MindMapUtils.scopeOf(kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.SupervisorJob())

    /**
     * 从音频 Uri 创建笔记，结果通过 onResult 回调
     */
    @JvmStatic
    fun createNoteFromUri(
        context: Context,
        audioUri: Uri,
        onResult: (CreateNoteResult) -> Unit
    ) {
        // Returns at once; the work and the onResult call happen later inside the launched
        // coroutine.
        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 从Uri创建笔记，uri=$audioUri")
        scope.launch {
            createNoteFromUriCoroutine(context, audioUri, onResult)
        }
    }

    /**
     * 创建语音笔记，录音文件不存在或为空时返回失败结果
     */
    suspend fun createNote(
        context: Context,
        filePath: String,
        extra: String,
        meetingStartTime: Long? = null,
        title: String = extra
    ): CreateNoteResult {
        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 创建笔记，filePath=$filePath")

        val recordingFile = File(filePath)
        // A missing file and a zero-length file both fail here, before any draft directory,
        // notebook or hash work is done.
        if (!recordingFile.exists() || recordingFile.length() == 0L) {
            GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper 录音文件不存在或为空，取消创建笔记")
            return CreateNoteResult(success = false, error = "录音文件不存在或为空")
        }
        // The same uuid names the draft directory below and is passed to AudioNoteDraftSource, so
        // both refer to the same draft.
        val uuid = UUID.randomUUID().toString()

        // 计算录音文件MD5
        val mediaHash = Ref.ObjectRef<String>()
        mediaHash.element = ""
        try {
            // Streams the file through an 8192-byte buffer and hex-encodes the MD5 digest; if this
            // throws, the hash keeps its initial value and creation still goes on.
            val md5Hex = EdamEncoder.bytesToHex(FileUtils2.computeMd5(recordingFile, ByteArray(8192), null, false))
            mediaHash.element = md5Hex
            GalleryUtils.logEverRecCardDebug(mediaHash.element)
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("${e.message}", e)
        }
        // A failure anywhere in preparing the ENML file is only logged, and note creation
        // continues without it.
        try {
            // 获取临时目录
            val cacheDir = try {
                // The !! turns a null path into an exception, so a null result also falls back to
                // the app cache path.
                AccountUtils.defaultAccount().getLinkedNotebookProvider()
                    .getNoteDraftDirPath(uuid, false, true)!!
            } catch (e: Exception) {
                if (AppLog.isLoggable(Log.ERROR, null)) {
                    AppLog.log(Log.ERROR, null, e, "${e.message}")
                }
                "${context.cacheDir.absolutePath}/draft/$uuid"
            }
            // 创建空的 ENML 文件
            val noteFile = File(cacheDir, "record_content.enml")
            // 确保父目录存在
            noteFile.parentFile?.mkdirs()
            // 删除可能存在的旧文件
            if (noteFile.exists()) {
                // Deleting first means the write below starts from a new file rather than from
                // leftover content.
                noteFile.delete()
            }
            // Writes an ENML document whose en-note body is empty, as the starting content of the
            // draft.
            FileUtils2.writeBytesToFile(
                noteFile.absolutePath,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"></en-note>".toByteArray()
            )
            GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 创建空ENML文件: ${noteFile.absolutePath}")
        } catch (e2: Exception) {
            GalleryUtils.logEverRecCardError("EverRecCardNoteHelper 创建空ENML文件失败: ${e2.message}", e2)
        }

        val notebookUtil = AccountUtils.defaultAccount().notebookUtil()
        val notebookGuid: String
        // Reuses the guid of an existing notebook with this name; otherwise it takes the guid of
        // the notebook returned by validateNotebookName.
        if (notebookUtil.isNotebookNameTaken("")) {
            logging3.Timber.i { "笔记本【录音笔记】已存在" }
            notebookGuid = notebookUtil.getNotebookGuidByName("", false)
        } else {
            logging3.Timber.i { "" }
            notebookGuid = notebookUtil.validateNotebookName("", false).guid
        }

        // 获取录音时长
        val durationMs = AudioNoteHelper.getAudioDuration(recordingFile) ?: 0L

        // 使用协程创建笔记，等待实际结果
        val result = suspendCancellableCoroutine<CreateNoteResult> { continuation ->
            NoteCreator(
                context,
                notebookGuid,
                false,
                true,
                AudioNoteDraftSource(
                    uuid,
                    title,
                    recordingFile,
                    mediaHash,
                    durationMs,
                    meetingStartTime,
                    context,
                    continuation
                ),
                AccountUtils.defaultAccount()
            ).saveNote(
                true, true, NoteCreatedLogger(recordingFile), false
            )
        }
        // The coroutine stays suspended until the continuation handed to AudioNoteDraftSource is
        // resumed, and that value becomes the result.
        return result
    }

    /**
     * 从 Intent 中创建笔记（统一处理分享和文件打开）
     * @param intent 接收到的 Intent
     * @return 是否成功处理了 Intent
     */
    @JvmStatic
    fun createNoteFromIntent(intent: Intent): Boolean {
        GalleryUtils.logEverRecCardDebug("$intent")

        // 检查 Intent 类型
        val isSend = intent.action == Intent.ACTION_SEND
        val isView = intent.action == Intent.ACTION_VIEW
        // Only SEND or VIEW Intents whose MIME type contains "audio/" in any letter case pass:
        // "Audio/AAC" is accepted, while "video/mp4" or a null type (read as empty) returns false.
        if (!(isSend || isView) || !SUPPORTED_AUDIO_TYPES.any {
                val actionMatches = intent.type.orEmpty()
                    .contains(it, ignoreCase = true)
                actionMatches
            }) {
            return false
        }

        GalleryUtils.logEverRecCardInfo("")

        val context = Evernote.getAppContext()
        val onResult = ShowCreateNoteResult
        // The sync is requested for every accepted Intent, even when no Uri is found afterwards.
        com.evernote.client.SyncService.requestSync(AccountUtils.defaultAccount())
        var uri = null as Uri?
        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 从Intent创建笔记，action=${intent.action}, type=${intent.type}")

        // 尝试从不同位置提取文件 Uri
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            // 分享模式：使用 EXTRA_STREAM
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        } else {
            // EXTRA_STREAM is checked first, so data is used only when that extra is absent.
            if (intent.data != null) {
                // 打开模式：使用 data
                uri = intent.data
            } else {
                GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper Intent中未找到音频文件Uri")
            }
        }

        if (uri == null) {
            GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper 无法从Intent中提取音频文件Uri，取消创建笔记")
        } else {
            GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 提取到音频文件Uri: $uri")
            createNoteFromUri(context, uri, onResult)
        }

        // Returns true once the Intent passes the filter, even when no Uri was found or creation
        // later fails, because the outcome arrives only through the callback.
        return true
    }

    /**
     * On failure, error carries a message and noteGuid stays null.
     */
    data class CreateNoteResult(
        val success: Boolean,
        val noteGuid: String? = null,
        val error: String? = null
    )

}
