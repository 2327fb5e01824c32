/*
 * Emits NavigateBack without checking hasModified, so any unsaved hot-word edits are discarded.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

/**
 * 确认不保存关闭 Intent 处理
 */
internal class ConfirmCloseWithoutSaveCoroutine(
    private val model: CommonWordsViewModel
) {
    suspend operator fun invoke() {
        val event = CommonWordsEvent.NavigateBack

        model.eventChannel.emit(event)
    }
}
