/*
 * Turns a voice recording left unfinished into a saved note, using values stored in the account's
 * preferences. recoverUnfinishedRecording reads the draft id, file path, start time and meeting
 * flag, and stops if the id, the path or the file contents are missing. It then reads the duration
 * through getAudioDuration and hashes the file. Next, createEmptyEnmlFile writes an empty note
 * body into the folder from getDraftDirPath. Last, it hands these values to NoteCreator with an
 * AudioNoteCreator and calls saveDone. getDurationByFD reads a duration the same way from a
 * descriptor the caller already has open.
 */
package app.audio

import android.content.Context
import android.media.MediaMetadataRetriever
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import logging3.Timber as Logger
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

/**
 * Holds no fields, so every call works only from its arguments, the account's preferences and the
 * default account.
 */
object AudioNoteHelper {
    
    /**
     * 恢复未完成的录音
     * @param account 当前账户
     * @param context 上下文
     */
    fun recoverUnfinishedRecording(account: Account2, context: Context) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 开始检查未完成的录音")
        }
        
        val voicePreferences = account.statsTracker.preferences
        // A missing recording_uuid means nothing is pending; when present, it serves as the draft
        // id for both the body folder and AudioNoteCreator.
        val voiceDraftId = voicePreferences.getString("recording_uuid", null)

        if (voiceDraftId == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 未找到录音UUID记录，无需处理未完成的录音")
            }
            return
        }
        
        // 获取其他录音相关信息
        val voiceOutputFile2 = voicePreferences.getString("recording_file_path", null)
        if (voiceOutputFile2 == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 未找到录音文件路径记录，无需处理未完成的录音")
            }
            return
        }
        
        // Start time falls back to 0 and meeting mode to false when not stored; neither missing
        // value stops recovery.
        val voiceStartTime = voicePreferences.getLong("recording_start_time", 0)
        val meeting = voicePreferences.getBoolean("recording_meeting", false)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 找到未完成的录音记录: UUID=" + voiceDraftId
                    + ", 文件路径=" + voiceOutputFile2 + ", 开始时间=" + voiceStartTime + ", 会议模式=" + meeting)
        }
        
        // 检查录音文件是否存在
        val file = File(voiceOutputFile2)
        // An empty file is treated like a missing one, so a recording that wrote no bytes yields
        // no note.
        if (!file.exists() || file.length() == 0L) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 录音文件不存在或为空，取消创建笔记")
            }
            return
        }
        
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 录音文件检查通过: 大小=" + file.length() + "字节")
        }
        
        // 获取音频文件时长
        val duration = getAudioDuration(file)

        // Only null stops here; a file whose metadata has no duration comes back as 0 and recovery
        // still goes on.
        if (duration == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 无法获取录音文件时长，取消创建笔记")
            }
            return
        }
        
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 获取到录音文件时长: " + duration + "毫秒")
        }
        
        // 计算MD5哈希值
        var fileHash = ""
        // If hashing throws, fileHash keeps its initial value and note creation still goes ahead
        // with it.
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 开始计算录音文件MD5哈希值")
            }
            // Passes a new 8192-byte buffer, and the digest bytes are then turned into a hex
            // string.
            val hash = FileUtils2.computeMd5(file, ByteArray(8192), null, false)
            fileHash = EdamEncoder.bytesToHex(hash)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 计算录音文件哈希值成功: " + fileHash)
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioNoteHelper 计算录音文件MD5哈希值失败: " + e.message)
            }
        }
        
        // 创建空的ENML文件
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 开始创建空的ENML文件")
        }
        // Runs before NoteCreator is built; its own failures are caught inside, so recovery
        // continues even if no body file was written.
        createEmptyEnmlFile(context, voiceDraftId)
        
        // 获取默认笔记本GUID
        val defaultNotebookGuid = account.accountInfo.defaultNotebookGuid()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "AudioNoteHelper 获取默认笔记本GUID: " + defaultNotebookGuid)
        }
        
            // 创建笔记
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 开始创建笔记")
            }
            try {
                // The hash is passed inside a Ref.ObjectRef holder rather than as a plain String;
                // the notebook GUID comes from the passed account while the last argument is the
                // default account.
                val noteCreator = NoteCreator(
                        context,
                        defaultNotebookGuid,
                        false,
                        true,
                        AudioNoteCreator(voiceDraftId, meeting, kotlin.jvm.internal.Ref.ObjectRef<String>().also { it.element = fileHash }, duration, voiceStartTime, context, file, account),
                        AccountUtils.defaultAccount()
                )
                // Any exception from building the creator or from saving is logged and swallowed,
                // so the caller gets no signal of failure.
                noteCreator.saveDone()
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "AudioNoteHelper 自动保存语音笔记失败")
                }
            }
    }
    
    /**
     * 创建空的ENML文件
     */
    fun createEmptyEnmlFile(context: Context, uuid: String) {
        try {
            // 获取笔记草稿文件夹路径
            val draftFolder = getDraftDirPath(context, uuid)
            // The body file name is fixed, so each draft id maps to exactly one
            // record_content.enml.
            val noteFile = File(draftFolder, "record_content.enml")
            
            // 确保目录存在
            noteFile.parentFile?.mkdirs()
            
            // 如果文件已存在，先删除
            if (noteFile.exists()) {
                // Removes any earlier body first so the folder ends with just the fresh empty
                // document.
                noteFile.delete()
            }
            
            // 创建空的ENML文件
            FileUtils2.writeBytesToFile(
                noteFile.absolutePath, 
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"></en-note>").toByteArray()
            )
            
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AudioNoteHelper 创建空ENML文件: " + noteFile.absolutePath)
            }
        } catch (e: Exception) {
            // Failure is only logged; callers cannot tell whether the file exists afterwards.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioNoteHelper 创建空ENML文件失败: " + e.message)
            }
        }
    }
    
    /**
     * 获取笔记草稿文件夹路径
     * @param context 上下文
     * @param uuid 草稿ID
     * @return 草稿文件夹路径
     */
    fun getDraftDirPath(context: Context, uuid: String): String {
        try {
            val account = AccountUtils.defaultAccount()
            // Uses the default account, not the one recovery was called with, to find the draft
            // folder.
            return account.linkedNotebookProvider.getNoteDraftDirPath(uuid, false, true)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioNoteHelper 获取笔记草稿文件夹失败: " + e.message)
            }
            // Fallback when the lookup throws: with uuid "abc" the result is the app cache folder
            // plus "/draft/abc"; this is the only use of context.
            return context.cacheDir.absolutePath + "/draft/" + uuid
        }
    }

    /**
     * Returns the length in milliseconds, null when the file is missing, unreadable, empty or
     * fails to parse, and 0 when the metadata has no duration.
     */
    fun getAudioDuration(file: File): Long? {
        return try {
            // Repeats the caller's checks and adds canRead, since this method can also be called
            // on its own.
            if (!file.exists() || !file.canRead() || file.length() <= 0) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "AudioNoteHelper 音频文件状态检查失败: 存在=" + file.exists()
                            + ", 可读=" + file.canRead() + ", 大小=" + file.length())
                }
                return null
            }

            // 使用MediaMetadataRetriever获取音频时长
            val retriever = MediaMetadataRetriever()
            try {
                // The stream is closed by use once metadata is read, and the retriever is then
                // released in finally.
                val duration = FileInputStream(file).use { fis ->
                    retriever.setDataSource(fis.fd)
                    val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // "12345" gives 12345 ms; a non-numeric value throws, which the catch below
                    // turns into null.
                    durationStr?.toLong() ?: 0L
                }
                return duration
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "AudioNoteHelper 获取音频文件时长失败: " + e.message)
                }
                return null
            } finally {
                try {
                    retriever.release()
                } catch (e: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, e, "AudioNoteHelper 释放MediaMetadataRetriever资源失败: " + e.message)
                    }
                }
            }
        } catch (e: Exception) {
            // Catches failures outside the inner block, such as during the file checks or while
            // creating the retriever.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioNoteHelper 处理音频文件时发生异常: " + e.message)
            }
            null
        }
    }

    /**
     * Same rules as getAudioDuration, but the descriptor stays open here; closing it is left to
     * the caller.
     */
    fun getDurationByFD(fd: FileDescriptor): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(fd)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioNoteHelper getDurationByFD 获取音频文件时长失败: " + e.message)
            }
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "AudioNoteHelper getDurationByFD 释放MediaMetadataRetriever资源失败: " + e.message)
                }
            }
        }
    }
}
