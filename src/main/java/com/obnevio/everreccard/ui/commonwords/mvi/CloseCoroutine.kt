/*
 * Decides what closing does. When the state's hasModified flag is set it emits an event asking for
 * the unsaved-changes dialog; otherwise it emits NavigateBack directly.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

/**
 * 关闭 Intent 处理
 */
internal class CloseCoroutine(
    private val model: CommonWordsViewModel
) {
    suspend operator fun invoke() {
        val state = model.mutableState.value
        if (state.hasModified) {
            // 如果有修改，显示未保存确认弹窗
            val event = CommonWordsEvent.ShowUnsavedChangesDialog
            model.eventChannel.emit(event)
        } else {
            // 没有修改，直接关闭

            val event = CommonWordsEvent.NavigateBack

            model.eventChannel.emit(event)
        }
    }
}
