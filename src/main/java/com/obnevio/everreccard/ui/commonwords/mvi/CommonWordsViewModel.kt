package com.obnevio.everreccard.ui.commonwords.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 常用词库 ViewModel
 * 使用 MVI 架构模式管理状态
 */
class CommonWordsViewModel : ViewModel() {
    
    private val _state = MutableStateFlow(CommonWordsState())
    val state: StateFlow<CommonWordsState> = _state.asStateFlow()
    
    /**
     * With no replay or buffer, an event emitted while nobody collects is dropped, and emit waits
     * until every active collector has taken it.
     */
    private val _events = MutableSharedFlow<CommonWordsEvent>()
    val events: SharedFlow<CommonWordsEvent> = _events.asSharedFlow()

    /** The state and event flows under the names the intent handlers (AddWordCoroutine ...) use. */
    internal val mutableState: MutableStateFlow<CommonWordsState> get() = _state
    internal val eventChannel: MutableSharedFlow<CommonWordsEvent> get() = _events
    
    /**
     * 处理用户意图
     */
    fun handleIntent(intent: CommonWordsIntent) {
        GalleryUtils.logEverRecCardDebug("CommonWordsViewModel: 处理 Intent: ${intent::class.simpleName}")
        // Each intent runs its handler (InitializeCoroutine, AddWordCoroutine ...), the suspending
        // ones in a coroutine of their own; the hot words are read from and saved to the server.
        when (intent) {
            is CommonWordsIntent.Initialize -> {
                viewModelScope.launch { InitializeCoroutine(this@CommonWordsViewModel)() }
            }
            
            is CommonWordsIntent.AddWord -> {
                val word = intent.word
                viewModelScope.launch { AddWordCoroutine(word, this@CommonWordsViewModel)() }
            }
            
            is CommonWordsIntent.DeleteWord -> {
                DeleteWordCoroutine(intent.word, this)()
            }
            
            is CommonWordsIntent.SaveWords -> {
                viewModelScope.launch { saveWords() }
            }
            
            is CommonWordsIntent.Close -> {
                viewModelScope.launch { CloseCoroutine(this@CommonWordsViewModel)() }
            }
            
            is CommonWordsIntent.ConfirmCloseWithoutSave -> {
                viewModelScope.launch { ConfirmCloseWithoutSaveCoroutine(this@CommonWordsViewModel)() }
            }
        }
    }
}
