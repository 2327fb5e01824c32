package com.obnevio.everreccard.ui.commonwords.mvi

import androidx.annotation.Keep

/**
 * 常用词库 MVI - Event（事件）
 * 用于单次事件传递，如关闭页面、显示提示等
 */
@Keep
sealed class CommonWordsEvent {
    /**
     * 显示消息
     */
    @Keep
    data class ShowMessage(val message: String) : CommonWordsEvent()
    
    /**
     * 显示错误消息
     */
    @Keep
    data class ShowError(val error: String) : CommonWordsEvent()
    
    /**
     * 保存成功
     */
    @Keep
    object SaveSuccess : CommonWordsEvent()
    
    /**
     * 保存失败
     */
    @Keep
    data class SaveFailed(
        val error: String,
        val errorCode: Int? = null
    ) : CommonWordsEvent()
    
    /**
     * 导航返回（关闭页面）
     */
    @Keep
    object NavigateBack : CommonWordsEvent()
    
    /**
     * 显示未保存提示对话框
     */
    @Keep
    object ShowUnsavedChangesDialog : CommonWordsEvent()
    
    /**
     * 清空输入框
     */
    @Keep
    object ClearInput : CommonWordsEvent()
}
