package com.obnevio.everreccard.ui.commonwords.mvi

import androidx.annotation.Keep

/**
 * 常用词库 MVI - State（状态）
 * 单一状态源，包含 UI 渲染所需的所有状态
 */
@Keep
data class CommonWordsState(
    // 词列表
    val hotWords: List<String> = emptyList(),
    val initialWords: Set<String> = emptySet(),  // 初始状态，用于判断是否有修改
    
    // 加载状态
    val isLoading: Boolean = false,
    val isSaving: Boolean = false
) {
    /**
     * 是否有未保存的修改
     */
    val hasModified: Boolean
        get() = hotWords.toSet() != initialWords
    
    /**
     * 是否可以保存（有修改且不在加载或保存中）
     */
    val canSave: Boolean
        get() = hasModified && !isSaving && !isLoading
    
    /**
     * 词数量
     */
    val wordCount: Int
        get() = hotWords.size
}
