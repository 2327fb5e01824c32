/*
 * Supplies a note draft built from one recorded audio file. The draft-saving code behind
 * NoteDraftSource asks it for a content file location, a single audio attachment, an empty tag
 * list and metadata, then reports the outcome through onSaveFinish. mediaHashRef is read only
 * inside fillMetaInfo, so a hash stored in the reference before then reaches the note. The
 * suspended caller waiting on continuation is resumed only from onSaveFinish, with either success
 * and the note GUID or failure and the error message.
 */
package com.obnevio.everreccard.helper

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import broadcast.ContentClass
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.everreccard.helper.EverRecCardNoteHelper.CreateNoteResult
import notedraft.NoteDraftSource
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import logging3.Timber as AppLogger
import app.image.Note
import java.io.File

/**
 * AudioNoteDraftSource 是用于创建录音笔记的草稿数据源
 *
 * 继承自 NoteDraftSource，提供笔记的附件、元信息和目录管理：
 * - 添加录音附件（MP3 文件）
 * - 设置笔记基本信息（GUID、标题、来源等）
 * - 设置 ApplicationData（mediaHash、mediaDuration、meetingVoiceStartTime）
 * - 提供笔记内容目的地（record_content.enml）
 *
 * @param folderId 文件夹 ID
 * @param source 创建来源
 * @param audioFile 录音文件（MP3 格式）
 * @param mediaHashRef 媒体哈希
 * @param durationMs 录音时长（毫秒）
 * @param meetingVoiceStartTime 会议开始时间（时间戳）
 * @param context Context 实例
 * @param continuation Coroutine 延续，用于返回创建结果
 */
internal class AudioNoteDraftSource(
    private val folderId: String,
    private val source: String,
    private val audioFile: File,
    private val mediaHashRef: Ref.ObjectRef<String>,
    private val durationMs: Long,
    private val meetingVoiceStartTime: Long?,
    private val context: Context,
    private val continuation: CancellableContinuation<CreateNoteResult>,
    ): NoteDraftSource() {

    /**
     * The content file is always named record_content.enml inside the draft directory for
     * folderId. If the account's linked notebook provider throws, the directory falls back to
     * cacheDir/draft/folderId, so a URI is still returned.
     */
    override fun getContentUri(): Uri {
        // 获取笔记草稿目录
        val draftDir = try {
            AccountUtils.defaultAccount().getLinkedNotebookProvider()
                .getNoteDraftDirPath(folderId, false, true)
        } catch (e: Exception) {
            // The priority is checked first, so the message string is built only when it would
            // actually be logged.
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, e, "AudioNoteHelper 获取笔记草稿文件夹失败: ${e.message}")
            }
            "${context.cacheDir.absolutePath}/draft/$folderId"
        }
        // 使用 record_content.enml 作为笔记内容文件名
        val enmlFile = File(draftDir, "record_content.enml")
        return Uri.fromFile(enmlFile)
    }

    /**
     * 获取要添加到笔记的资源列表
     *
     * 录音文件作为附件添加（唯一的资源）
     */
    override fun getResources(): List<DraftResource> {
        val resources = mutableListOf<DraftResource>()
        // The attachment gets a fixed display label, the MIME type audio/mpeg and the file's
        // current length; File.length() gives 0 if the file is missing. Type code 2 is passed
        // through as given.
        val audioFileUri = Uri.fromFile(audioFile)
        val audioAttachment = Attachment(
            context,
            audioFileUri,
                2, // 资源类型
            "录音",
            "audio/mpeg", // MIME 类型（MP3）
            audioFile.length(), // 文件大小
            null,
            null,
        )
        resources.add(audioAttachment)
        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 添加录音资源到笔记，文件大小: ${audioFile.length()}字节")
        return resources
    }

    /**
     * 获取挂载的标签列表
     *
     * 不需要标签，返回 null
     */
    override fun getTags(): List<String> {
        // An empty list means the note gets no tags.
        return emptyList()
    }

    /**
     * 设置笔记的元信息
     *
     * @param metaInfo 笔记元信息对象
     *
     * 设置内容：
     * - GUID
     * - 创建来源
     * - 笔记类别
     * - 笔记标题（文件名）
     * - Application Data（mediaHash、mediaDuration、meetingVoiceStartTime）
     */
    override fun fillMetaInfo(metaInfo: MetaInfo?) {
        // A null metaInfo leaves the draft metadata untouched.
        metaInfo ?: return
        // 1. 设置 GUID
        metaInfo.setGuid(folderId)

        // 2. 设置创建来源
        metaInfo.setSource(source)

        // 3. 设置笔记类别
        metaInfo.setContentClass(ContentClass.PESO_AI_MEETING)

        // 4. 设置笔记标题
        // 提取 audioFile 文件名作为标题（不带扩展名）
        val audioFileNameWithoutExtension = audioFile.name.substringBeforeLast('.')
        // Only the last extension is stripped: "a.b.mp3" gives the title "a.b", and a name with no
        // dot is used whole.
        metaInfo.setTitle(audioFileNameWithoutExtension)

        // 5. 设置 Application Data
        // 设置 mediaHash
        if (!TextUtils.isEmpty(mediaHashRef.element)) {
            metaInfo.putAppData("mediaHash", mediaHashRef.element)
            GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 设置笔记ApplicationData: mediaHash=${mediaHashRef.element}")
        }
        // 设置 mediaDuration（录音时长，单位：秒）
        if (durationMs > 0) {
            // Integer division truncates, so 59999 ms becomes 59 seconds. A duration under 1000 ms
            // becomes 0 and is still written, since only durationMs > 0 is checked; zero or
            // negative durations leave the key absent.
            val durationSeconds = (durationMs / 1000).toInt()
            metaInfo.putAppData("mediaDuration", durationSeconds.toString())
        }
        // 设置 meetingVoiceStartTime（会议开始时间）
        val startTime = meetingVoiceStartTime ?: System.currentTimeMillis()
        // When no start time is supplied, the wall-clock time at the moment metadata is filled is
        // stored instead, as milliseconds in a decimal string.
        metaInfo.putAppData("meetingVoiceStartTime", startTime.toString())

        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 设置笔记元信息，GUID=${metaInfo.guid}, Title=${metaInfo.title}")
    }

    /**
     * 修改笔记内容
     *
     * 录音笔记不修改内容，直接返回 1
     *
     * @param note 笔记对象
     */
    override fun getNoteType(note: Note): Int {
        // 录音笔记不需要对内容进行修改
        return 1
    }

    /**
     * 笔记创建结果回调
     * 通知调用方创建结果
     */
    override fun onSaveFinish(errorMessage: String?, guid: String?, isDeletedGuid: Boolean) {
        // The base class handling runs before the waiting caller is resumed.
        super.onSaveFinish(errorMessage, guid, isDeletedGuid)
        // Only a null or empty errorMessage counts as success. guid may still be null in that case
        // and is passed through unchanged.
        if (errorMessage.isNullOrEmpty()) {
            // 笔记创建成功
            GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper 笔记创建成功, noteGuid=$guid")
            continuation.resume(
                CreateNoteResult(
                    success = true,
                    noteGuid = guid
                )
            )
        } else {
            GalleryUtils.logEverRecCardError(
                "EverRecCardNoteHelper 创建笔记失败: $errorMessage"
            )
            // The failure result carries the message and no GUID.
            continuation.resume(
                CreateNoteResult(
                    success = false,
                    error = errorMessage
                )
            )
        }
    }
}
