/*
 * Handles adding a hot word: it trims the input, ignores blank text, and rejects duplicates by
 * emitting a message event. Otherwise it appends the word to a copy of the state's list, stores a
 * copied state and emits ClearInput.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils

/**
 * 新增热词 Intent 处理
 */
internal class AddWordCoroutine(
    private val word: String,
    private val model: CommonWordsViewModel
) {
    suspend operator fun invoke() {
        val trimmedWord = word.trim()
        if (trimmedWord.isEmpty()) {
            return
        }

        // The list is copied so that the list held by the current state is not changed in place.
        val currentWords = model.mutableState.value.hotWords.toMutableList()
        // The check uses the trimmed word, so " a " and "a" count as the same entry.
        if (currentWords.contains(trimmedWord)) {
            val event = CommonWordsEvent.ShowMessage("该热词已存在")
            model.eventChannel.emit(event)
            return
        }

        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 新增热词: $trimmedWord")
        currentWords.add(trimmedWord)
        val newState = model.mutableState.value.copy(
            hotWords = currentWords
        )
        model.mutableState.value = newState
        val clearEvent = CommonWordsEvent.ClearInput
        model.eventChannel.emit(clearEvent)

        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 添加热词成功，当前共 ${currentWords.size} 个")
    }
}
