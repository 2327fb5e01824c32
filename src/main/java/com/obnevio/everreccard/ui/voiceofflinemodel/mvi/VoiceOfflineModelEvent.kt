package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

import androidx.annotation.Keep

/**
 * 语音离线模式事件
 */
@Keep
sealed class VoiceOfflineModelEvent {
    /**
     * 显示消息
     */
    data class ShowMessage(val message: String) : VoiceOfflineModelEvent()

    /**
     * 显示取消下载确认对话框
     */
    object ShowCancelDialog : VoiceOfflineModelEvent()

    /**
     * 下载完成
     */
    object DownloadCompleted : VoiceOfflineModelEvent()

    /**
     * 下载失败
     */
    data class DownloadFailed(val error: String, val isNetworkError: Boolean = false) : VoiceOfflineModelEvent()

    /**
     * 导航回上一页
     */
    object NavigateBack : VoiceOfflineModelEvent()
}
