/*
 * Collects the shared download-state flow for as long as the calling coroutine runs and turns each
 * emission into a new view-model state. When an emission leaves the model info or URL null, the
 * current values are kept. Each update replaces the whole state object and keeps only the loading
 * flag from the old one. After writing the state, it raises one-shot events by comparing the old
 * and new values.
 */
package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

import com.obnevio.everreccard.helper.VoiceModelDownloadManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 观察下载状态流
 */
class ObserveDownloadStateCoroutine(private val model: VoiceOfflineModelViewModel) {
    /**
     * Suspends until the flow completes or the caller's coroutine is cancelled, and every value
     * goes to a single collector instance.
     */
    suspend fun observe() {
        VoiceModelDownloadManager.state
            .collect(DownloadStateCollector(model))
    }

    class DownloadStateCollector(private val model: VoiceOfflineModelViewModel) :
        FlowCollector<VoiceModelDownloadManager.DownloadState> {
        override suspend fun emit(value: VoiceModelDownloadManager.DownloadState) {
            val modelInfo = value.modelInfo ?: model.mutableState.value.modelInfo
            val downloadUrl = value.downloadUrl ?: model.mutableState.value.downloadUrl
            // Read before the state is replaced below, so the completion check compares against
            // the previous value.
            val current = model.mutableState.value
            // 仅当下载器真的准备好时，才判定为已下载完成
            val isReady = if (value.isDownloading) false else VoiceModelDownloadManager.isModelReady(modelInfo)
            val newState = VoiceOfflineModelState(
                modelInfo = modelInfo,
                downloadUrl = downloadUrl,
                modelName = modelInfo.displayName,
                modelSizeMB = VoiceOfflineModelState.parseSizeMB(modelInfo.size),
                isDownloaded = isReady,
                isDownloading = value.isDownloading,
                downloadProgress = value.downloadProgress,
                isLoading = current.isLoading
            )
            // The state is written before any event is emitted, so a listener reacting to an event
            // sees the new state.
            model.mutableState.value = newState
            // 从未下载变为已下载时通知下载完成
            if (newState.isDownloaded && !current.isDownloaded) {
                model.mutableEvents.emit(VoiceOfflineModelEvent.DownloadCompleted)
            }
            // 同一错误只通知一次，错误清除后重置
            val error = value.error
            // Example: errors A, A, null, A produce events only for the first and last A, because
            // the null in between resets lastError.
            if (error != null && error != model.lastError) {
                model.mutableEvents.emit(VoiceOfflineModelEvent.DownloadFailed(error, value.isNetworkError))
                model.lastError = error
            } else if (error == null) {
                model.lastError = null
            }
        }
    }
}
