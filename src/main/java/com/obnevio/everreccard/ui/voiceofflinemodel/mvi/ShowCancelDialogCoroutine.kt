/*
 * Emits the view model's one-shot event asking the UI to show the cancel-download dialog.
 */
package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

/**
 * 显示取消下载对话框
 */
class ShowCancelDialogCoroutine(private val model: VoiceOfflineModelViewModel) {
    suspend fun show() {
        model.mutableEvents.emit(VoiceOfflineModelEvent.ShowCancelDialog)
    }
}
