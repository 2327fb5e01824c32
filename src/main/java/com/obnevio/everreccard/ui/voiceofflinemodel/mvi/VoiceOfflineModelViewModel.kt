/*
 * Drives the offline model page from intents. Initialize rebuilds state from CacheLog's cached
 * state plus a readiness check, StartDownload hands the request to CacheLog, and CancelDownload
 * only asks the UI to confirm through an event. reset initializes CacheLog and starts an observer
 * that keeps the page state in sync for the life of viewModelScope. The UI reads state through a
 * StateFlow and one-shot events through a SharedFlow.
 */
package com.obnevio.everreccard.ui.voiceofflinemodel.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.ui.gallery.GalleryUtils
import com.k2fsa.sherpa.onnx.ModelInfo
import com.k2fsa.sherpa.onnx.OfflineModels
import com.obnevio.everreccard.helper.VoiceModelDownloadManager as CacheLog
import com.obnevio.everreccard.helper.VoiceModelFileHelper.isModelDownloaded
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 语音离线模式ViewModel
 * 
 * 遵循MVI架构模式
 */
class VoiceOfflineModelViewModel : ViewModel() {
    
    // ===== State =====
    internal val mutableState = MutableStateFlow(VoiceOfflineModelState())
    val state: StateFlow<VoiceOfflineModelState> = mutableState.asStateFlow()
    
    // ===== Events =====
    internal val mutableEvents = MutableSharedFlow<VoiceOfflineModelEvent>()
    /**
     * With no replay, an event emitted while nothing collects is dropped, so the UI should already
     * be collecting before it sends intents.
     */
    val events: SharedFlow<VoiceOfflineModelEvent> = mutableEvents.asSharedFlow()

    /** The last download error reported as an event, so the same error is reported only once. */
    internal var lastError: String? = null
    
    /**
     * 处理Intent
     * 
     * @param intent 用户意图
     */
    fun handleIntent(intent: VoiceOfflineModelIntent) {
        GalleryUtils.logEverRecCardDebug("VoiceOfflineModelViewModel: 处理 Intent: ${intent::class.simpleName}")
        
        when (intent) {
            is VoiceOfflineModelIntent.Initialize -> {
                viewModelScope.launch {
                    // While loading, canStartDownload is false, so a StartDownload that arrives
                    // during initialization returns without effect.
                    mutableState.value = mutableState.value.copy(isLoading = true)
                    
                    val cachedState = CacheLog.state.value
                    val modelInfo = cachedState.modelInfo ?: OfflineModels.DEFAULT_MODEL
                    // This call resolves to the member isModelDownloaded below rather than the
                    // imported helper, because members of the implicit receiver take precedence,
                    // so readiness comes from CacheLog.isModelReady.
                    val isDownloaded = isModelDownloaded(modelInfo)
                    
                    // The downloading flag and progress mirror CacheLog, while isDownloaded comes
                    // from the readiness check above.
                    mutableState.value = mutableState.value.copy(
                        modelInfo = modelInfo,
                        downloadUrl = cachedState.downloadUrl,
                        modelName = modelInfo.displayName,
                        modelSizeMB = VoiceOfflineModelState.parseSizeMB(modelInfo.size),
                        isDownloaded = isDownloaded,
                        isDownloading = cachedState.isDownloading,
                        downloadProgress = cachedState.downloadProgress,
                        isLoading = false
                    )
                    GalleryUtils.logEverRecCardInfo("VoiceOfflineModelViewModel: 初始化完成")
                }
            }
            
            is VoiceOfflineModelIntent.StartDownload -> {
                if (!mutableState.value.canStartDownload) {
                    return
                }
                
                GalleryUtils.logEverRecCardInfo("VoiceOfflineModelViewModel: 请求下载模型: ${intent.modelInfo.displayName} (ID=${intent.modelInfo.id})")
                // This branch never updates state itself, so progress from CacheLog has to reach
                // the page through the observer started by reset.
                CacheLog.startDownload(intent.modelInfo, intent.downloadUrl)
            }
            
            is VoiceOfflineModelIntent.CancelDownload -> {
                // emit suspends, so it runs in a coroutine; no download is cancelled here, and
                // only the confirmation dialog is requested.
                viewModelScope.launch {
                    mutableEvents.emit(VoiceOfflineModelEvent.ShowCancelDialog)
                }
            }
        }
    }
    
    /**
     * 初始化下载管理，并监听下载状态同步到页面状态
     */
    fun reset() {
        CacheLog.initialize()
        // The observer runs until viewModelScope is cancelled when the view model is cleared.
        viewModelScope.launch {
            // Each emission rebuilds the page state (isDownloaded from the files on disk) and
            // reports a completed download or a new error once as an event.
            ObserveDownloadStateCoroutine(this@VoiceOfflineModelViewModel).observe()
        }
    }
    
    /**
     * 检查模型是否已下载
     * 
     * @param modelInfo 模型信息，为空时使用当前状态中的模型
     * @return 如果模型已下载返回true，否则返回false
     */
    fun isModelDownloaded(modelInfo: ModelInfo? = null): Boolean {
        // A null argument checks the model currently in state, while Initialize passes its
        // resolved model explicitly.
        val targetModel = modelInfo ?: mutableState.value.modelInfo
        return CacheLog.isModelReady(targetModel)
    }
}
