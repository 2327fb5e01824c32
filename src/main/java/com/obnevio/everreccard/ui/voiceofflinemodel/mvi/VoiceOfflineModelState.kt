/*
 * Holds the offline voice model page's immutable state, defaulting to the library's default model
 * and its parsed size. The derived flags gate actions: a download can start only when the model is
 * not downloaded, not downloading and not loading, and can be cancelled only while a download runs
 * outside loading. Downloaded megabytes are multiplied before dividing, so a 50 MB model at 37%
 * shows 50 * 37 / 100 = 18.
 */
package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

import androidx.annotation.Keep
import com.k2fsa.sherpa.onnx.ModelInfo
import com.k2fsa.sherpa.onnx.OfflineModels

/**
 * 语音离线模式状态
 */
@Keep
data class VoiceOfflineModelState(
    val modelInfo: ModelInfo = OfflineModels.DEFAULT_MODEL,     // 当前使用的模型信息
    val downloadUrl: String? = null,                   // 当前下载URL
    val modelName: String = OfflineModels.DEFAULT_MODEL.displayName,            // 模型名称
    val modelSizeMB: Long = parseSizeMB(OfflineModels.DEFAULT_MODEL.size),      // 模型大小（MB）
    val isDownloaded: Boolean = false,                 // 模型是否已下载
    val isDownloading: Boolean = false,                // 是否正在下载
    val downloadProgress: Int = 0,                     // 下载进度 (0-100)
    val isLoading: Boolean = false                    // 页面状态加载中
) {
    /**
     * 是否可以取消下载（正在下载且不在加载中）
     */
    val canCancelDownload: Boolean
        get() = isDownloading && !isLoading
    
    /**
     * 是否可以开始下载（未下载且不在下载中且不在加载中）
     */
    val canStartDownload: Boolean
        get() = !isDownloaded && !isDownloading && !isLoading
    
    /**
     * 已下载的大小（MB）
     */
    val downloadedSizeMB: Int
        get() = (modelSizeMB * downloadProgress / 100).toInt()
    
    companion object {
        /**
         * 从大小字符串解析出数值（MB），无法解析时返回0
         * 例如："50 MB" -> 50
         */
        fun parseSizeMB(sizeStr: String): Long {
            // Only a plain integer is left after stripping, so "50 MB" gives 50, but "48.5 MB" or
            // "1 GB" give 0 because toLongOrNull returns null.
            return try {
                sizeStr
                    .replace("MB", "")
                    .replace(" ", "")
                    .toLongOrNull() ?: 0L
            } catch (e: Exception) {
                0L
            }
        }
    }
}
