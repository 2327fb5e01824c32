package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

import androidx.annotation.Keep
import com.k2fsa.sherpa.onnx.ModelInfo

/**
 * 语音离线模式意图
 */
@Keep
sealed class VoiceOfflineModelIntent {
    /**
     * 初始化页面
     */
    object Initialize : VoiceOfflineModelIntent()

    /**
     * 开始下载模型
     */
    data class StartDownload(
        val modelInfo: ModelInfo,
        val downloadUrl: String? = null
    ) : VoiceOfflineModelIntent()

    /**
     * 取消下载
     */
    object CancelDownload : VoiceOfflineModelIntent()
}
