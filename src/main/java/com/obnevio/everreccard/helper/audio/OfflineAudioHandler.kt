/*
 * Adapts encoder events for one offline file into the three suspend callbacks passed to the
 * constructor. onStart remembers the PCM path in fileName so that a later onError can report which
 * file failed. onComplete and onError both clear it, so a path is known only between onStart and
 * the end of that file.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils

class OfflineAudioHandler(
    private val pcmCallback: suspend () -> Unit, // PCM 数据回调（挂起函数）
    private val completeCallback: suspend (String, Long, String) -> Unit, // 完成回调（文件路径、MP3总大小、可能的文件路径，挂起函数）
    private val errorCallback: suspend (String, String) -> Unit // 错误回调（文件路径、错误消息，挂起函数）
) : SuspendAudioEncoder {
    private var fileName: String? = null

    override suspend fun onStart(pcmPath: String, mp3Path: String) {
        fileName = pcmPath
        GalleryUtils.logEverRecCardInfo("OfflineAudioHandler 开始处理离线文件: $pcmPath")
    }

    override suspend fun onPcmData(pcmData: ShortArray, sampleCount: Int, sampleRate: Int) {
        // Sample data is ignored here; each chunk only triggers pcmCallback.
        pcmCallback()
    }

    override suspend fun onComplete(pcmPath: String, mp3FileSize: Long, mp3Path: String) {
        GalleryUtils.logEverRecCardInfo("OfflineAudioHandler 离线文件处理完成: $pcmPath -> $mp3Path, expectedSize:${mp3FileSize}")
        completeCallback(pcmPath, mp3FileSize, mp3Path)
        fileName = null
    }

    override suspend fun onError(error: String) {
        // If onError arrives without a preceding onStart, or after the file already ended, a fixed
        // placeholder label is reported instead of a path.
        val currentFile = fileName ?: "未知文件"
        GalleryUtils.logEverRecCardError("OfflineAudioHandler 离线文件处理错误: $currentFile - $error", Exception(error))
        errorCallback(currentFile, error)
        fileName = null
    }
}
