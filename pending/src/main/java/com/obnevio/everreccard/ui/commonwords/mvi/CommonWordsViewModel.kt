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
        when (intent) {
            is CommonWordsIntent.Initialize -> {
                viewModelScope.launch {
                    val currentState = _state.value
                    
                    // 设置加载状态
                    _state.value = currentState.copy(isLoading = true)
                    
                    // 从持久化存储读取
                    val words = readCommonWordsFromPreferences()
                    
                    // 更新状态
                    val newState = currentState.copy(
                        hotWords = words,
                        initialWords = words.toSet(),
                        isLoading = false
                    )
                    // Built from the snapshot taken before isLoading was set. initialWords matches
                    // the loaded words, so hasModified starts out false.
                    _state.value = newState
                    
                    // 记录成功日志
                    ReportFlow.collectSuccess("CommonWordsViewModel.Initialize: 成功加载常用词库，词数量: ${words.size}")
                }
            }
            
            is CommonWordsIntent.AddWord -> {
                val word = intent.word
                viewModelScope.launch {
                    val currentState = _state.value
                    
                    // 检查词是否为空
                    if (word.isEmpty()) {
                        // Only the empty string is rejected here; a whitespace-only word passes
                        // this check.
                        _events.emit(CommonWordsEvent.ShowMessage("请输入大家称"))
                        return@launch
                    }
                    
                    // 检查词是否已存在（忽略大小写）
                    if (findIndexIgnoreCase(currentState.hotWords, word) >= 0) {
                        _events.emit(CommonWordsEvent.ShowMessage("该大家称已存在"))
                        return@launch
                    }
                    
                    // 更新状态（添加到列表头部）
                    val newWords = buildList {
                        // New words go first: adding c to [a, b] gives [c, a, b].
                        add(word)
                        addAll(currentState.hotWords)
                    }
                    
                    val newState = currentState.copy(hotWords = newWords)
                    _state.value = newState
                    
                    // 清空输入框
                    _events.emit(CommonWordsEvent.ClearInput)
                    
                    // 自动保存到持久化存储
                    EvernoteLearningUtils.saveHotWordsDebounced(newWords)
                }
            }
            
            is CommonWordsIntent.DeleteWord -> {
                val word = intent.word
                viewModelScope.launch {
                    val currentState = _state.value
                    
                    // 更新状态（从列表中删除）
                    val newWords = currentState.hotWords.filter { it != word }
                    
                    val newState = currentState.copy(hotWords = newWords)
                    _state.value = newState
                    
                    // 自动保存到持久化存储
                    EvernoteLearningUtils.saveHotWordsDebounced(newWords)
                }
            }
            
            is CommonWordsIntent.SaveWords -> {
                viewModelScope.launch {
                    val currentState = _state.value
                    
                    // 如果没有修改，直接关闭（不保存，不记录日志）
                    if (!currentState.hasModified) {
                        _events.emit(CommonWordsEvent.NavigateBack)
                        return@launch
                    }
                    
                    // 设置保存状态
                    _state.value = currentState.copy(isSaving = true)
                    
                    try {
                        // 更新初始状态为当前状态
                        val updatedState = _state.value
                        // No storage write happens here. Saving only moves initialWords to the
                        // current words, so hasModified turns false.
                        val newState = updatedState.copy(
                            isSaving = false,
                            initialWords = updatedState.hotWords.toSet()
                        )
                        _state.value = newState
                        
                        // 记录成功日志
                        ReportFlow.collectSuccess("CommonWordsViewModel.SaveWords: 成功保存常用词库，词数量: ${currentState.wordCount}")
                        
                        // 显示成功提示
                        _events.emit(CommonWordsEvent.SaveSuccess)
                        // SaveSuccess is always emitted before this message, and each emit waits
                        // for active collectors.
                        _events.emit(CommonWordsEvent.ShowMessage("常用词库已保存"))
                        
                    } catch (e: Exception) {
                        // 记录错误日志
                        ReportFlow.onError("CommonWordsViewModel.SaveWords", "保存常用词库失败: ${e.message}")
                        
                        // 显示错误提示，不关闭页面
                        val newState = currentState.copy(isSaving = false)
                        // Reverts to the snapshot taken before isSaving was set.
                        _state.value = newState
                        _events.emit(CommonWordsEvent.SaveFailed("保存失败：${e.message ?: "未知错误"}"))
                    }
                }
            }
            
            is CommonWordsIntent.Close -> {
                viewModelScope.launch {
                    val currentState = _state.value
                    
                    // 如果有未保存的修改，显示对话框
                    if (currentState.hasModified) {
                        // This is the same hasModified test as SaveWords: with changes, the user
                        // must confirm before NavigateBack.
                        _events.emit(CommonWordsEvent.ShowUnsavedChangesDialog)
                    } else {
                        // 直接关闭
                        _events.emit(CommonWordsEvent.NavigateBack)
                    }
                }
            }
            
            is CommonWordsIntent.ConfirmCloseWithoutSave -> {
                viewModelScope.launch {
                    _events.emit(CommonWordsEvent.NavigateBack)
                }
            }
        }
    }
}
