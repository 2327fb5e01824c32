/*
 * Imports an audio file given by a URI as a new note. It first works out a file name, then copies
 * the data into the account's Material directory, then hands the local path to
 * EverRecCardNoteHelper.createNote. When onNoteCreated is given, it receives a failed result if
 * the copy fails or any exception occurs; otherwise it receives whatever createNote returned.
 */
package com.obnevio.everreccard.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.FileUtils2
import com.evernote.util.AccountUtils
import java.io.File

/**
 * 通过音频文件创建笔记
 *
 * 功能描述：
 * 1. 授予临时 URI 读取权限（Android R 及以上）
 * 2. 解析源 URI 对应的文件名
 * 3. 将音频文件复制到 Material 目录
 * 4. 调用 createNote 创建笔记
 *
 * @param audioUri 音频文件的 Uri
 * @param onNoteCreated 可选的笔记创建完成回调，参数为 CreateNoteResult
 */
internal suspend fun createNoteFromUriCoroutine(
    context: Context,
    audioUri: Uri,
    onNoteCreated: ((EverRecCardNoteHelper.CreateNoteResult) -> Unit)?
) {
    try {
        // 授予读取权限（Android R 及以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A failed permission grant is only logged; the copy below still tries to read the
            // URI.
            audioUri.runCatching {
                Evernote.getAppContext().grantUriPermission(
                    Evernote.getInstance().packageName,
                    this,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }.onFailure {
                GalleryUtils.logEverRecCardError(
                    "EverRecCardNoteHelper grantUriPermission 失败",
                    it
                )
            }
        }

        // 解析源文件的显示名称
        val sourceFileName = try {
            // Only the last path segment of the display name is kept, and blank, "." or ".." names
            // are rejected. For example, "../x/rec.m4a" becomes "rec.m4a". A missing or rejected
            // name falls back to a timestamped .mp3 name.
            FileUtils2.getDisplayName(context, audioUri)
                ?.let { File(it).name }
                ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
                ?: "录音文件_${System.currentTimeMillis()}.mp3"
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError(
                "EverRecCardNoteHelper 获取文件名失败: ${e.message}",
                e
            )
            "录音文件_${System.currentTimeMillis()}.mp3"
        }

        // 确保文件名包含扩展名
        val displayFileName = if (!sourceFileName.contains('.')) {
            "$sourceFileName.mp3"
        } else {
            // Any dot counts as an extension, so "memo" becomes "memo.mp3" while "rec.m4a" stays
            // unchanged.
            sourceFileName
        }
        // 目标目录：Material 文件夹
        val targetDir = try {
            val materialPath = AccountUtils.file().basePath() + "/Material/"
            val dirFile = File(materialPath)
            if (!dirFile.isDirectory) {
                dirFile.mkdirs()
            }
            materialPath
        } catch (e: Exception) {
            // On failure, the printed stack trace is the only report, and an empty directory
            // string is used when building targetFile.
            e.printStackTrace()
            ""
        }

        val targetFile = File(targetDir, displayFileName)

        // 如果目标文件已存在，先删除
        if (targetFile.exists()) {
            // An existing file or directory with the same name is removed before copying. The
            // delete result is only logged, so a failed delete does not stop the copy.
            val deleteResult = targetFile.deleteRecursively()
            GalleryUtils.logEverRecCardError(
                "EverRecCardNoteHelper ${displayFileName}已存在, 删除文件结果:$deleteResult"
            )
        }

        // 确保目标目录存在
        targetFile.parentFile?.mkdirs()

        // 复制音频文件到本地目录
        GalleryUtils.logEverRecCardDebug("EverRecCardNoteHelper 开始复制音频文件到本地: ${targetFile.absolutePath}")
        val copySuccess = FileUtils2.copyUriToFile(context, audioUri, targetFile)
        // On copy failure the function reports a failed result to onNoteCreated and returns.
        if (!copySuccess) {
            GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper 复制音频文件失败，取消创建笔记")
            onNoteCreated?.invoke(EverRecCardNoteHelper.CreateNoteResult(false, error = "复制音频文件失败"))
            return
        }
        // The meeting start time passed on is the import time, not the recording time. The extra
        // value tags the note as an audio import.
        GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper 音频文件复制成功: ${targetFile.absolutePath}")

        // 使用 createNote 创建笔记（文件已复制到本地目录）
        val result = EverRecCardNoteHelper.createNote(
            context = context,
            filePath = targetFile.absolutePath,
            meetingStartTime = System.currentTimeMillis(),
            extra = "mobile.android.import.audio",
        )
        // createNote's result is forwarded unchanged, whether it reports success or failure.
        onNoteCreated?.invoke(result)

    } catch (e: Exception) {
        // Any exception from the steps above ends here, including coroutine cancellation, which is
        // reported as a failed result instead of being rethrown.
        GalleryUtils.logEverRecCardError(
            "EverRecCardNoteHelper 从Uri创建笔记异常: ${e.message}",
            e
        )
        onNoteCreated?.invoke(EverRecCardNoteHelper.CreateNoteResult(false, error = e.message))
    }
}
