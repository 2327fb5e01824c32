/*
 * Finishes a voice model download on behalf of VoiceModelDownloadManager. It unzips the file and
 * rearranges the extracted files on the IO dispatcher, then checks that the model is complete. It
 * records either success or the error message in stateFlow. The downloaded file and any extracted
 * folder are cleaned up on every path.
 */
package com.obnevio.everreccard.helper

import com.k2fsa.sherpa.onnx.ModelInfo
import java.io.File
import kotlinx.coroutines.withContext

/**
 * 使用协程处理下载完成后的 ZIP 文件
 */
internal suspend fun VoiceModelDownloadManager.processDownloadedZipFile(
    downloadedFile: File,
    modelInfo: ModelInfo
) {
    // Declared outside the try so the finally block can pass cleanup whatever was extracted, or
    // null if extraction failed.
    var extractDir: File? = null
    try {
        // 解压
        extractDir = withContext(kotlinx.coroutines.Dispatchers.IO) {
            // A null result from extraction becomes an IllegalStateException through the elvis
            // below.
            FileUtils2(downloadedFile).extractAndFindFolder()
        }
            ?: throw IllegalStateException("解压后未找到文件夹")

        // 移动文件
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            // The !! cannot fail here, because the elvis above throws before extractDir could stay
            // null.
            DuplicateNameFilter(modelInfo, extractDir!!).organizeExtractedFiles()
        }

        // 验证模型文件
        if (!VoiceModelFileHelper.isModelDownloaded(modelInfo)) {
            throw IllegalStateException("模型文件验证失败，文件不完整")
        }

        com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 模型文件验证成功: ${modelInfo.displayName}")

        // 更新状态为完成
        stateFlow.value = stateFlow.value.copy(
            isDownloading = false,
            downloadProgress = 100,
            isDownloaded = true,
            error = null,
            isNetworkError = false
        )

        com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo("VoiceModelDownloadManager: 下载完成")

    } catch (e: Exception) {
        com.evernote.ui.gallery.GalleryUtils.logEverRecCardError(
            "VoiceModelDownloadManager: 处理 ZIP 文件失败",
            e
        )
        // On failure, progress resets to 0 and the error message is stored, while isDownloaded
        // keeps its previous value.
        stateFlow.value = stateFlow.value.copy(
            isDownloading = false,
            downloadProgress = 0,
            error = "${e.message}",
            isNetworkError = false
        )
    } finally {
        // 清理文件
        cleanup(downloadedFile, extractDir)
    }
}
