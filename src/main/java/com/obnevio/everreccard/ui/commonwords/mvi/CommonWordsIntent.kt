package com.obnevio.everreccard.ui.commonwords.mvi

import androidx.annotation.Keep

/**
 * 常用词库 MVI - Intent（用户意图）
 * 表示用户的操作意图
 */
@Keep
sealed class CommonWordsIntent {
    /**
     * 初始化：加载常用词库
     */
    @Keep
    object Initialize : CommonWordsIntent()
    
    /**
     * 添加词：用户输入并添加词
     */
    @Keep
    data class AddWord(val word: String) : CommonWordsIntent()
    
    /**
     * 删除词：用户删除词
     */
    @Keep
    data class DeleteWord(val word: String) : CommonWordsIntent()
    
    /**
     * 保存词库：用户请求保存
     */
    @Keep
    object SaveWords : CommonWordsIntent()
    
    /**
     * 关闭：用户请求关闭页面
     */
    @Keep
    object Close : CommonWordsIntent()
    
    /**
     * 确认关闭（不保存）：用户在对话框中选择不保存
     */
    @Keep
    object ConfirmCloseWithoutSave : CommonWordsIntent()
}
