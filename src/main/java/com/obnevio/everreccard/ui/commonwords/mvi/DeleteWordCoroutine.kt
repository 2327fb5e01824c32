/*
 * Removes a word from a copy of the hot-word list and stores a copied state with it. It is not
 * suspending and emits no event.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils

/**
 * 删除热词 Intent 处理
 */
internal class DeleteWordCoroutine(
    private val word: String,
    private val model: CommonWordsViewModel
) {
    operator fun invoke() {
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 删除热词: $word")

        val currentWords = model.mutableState.value.hotWords.toMutableList()
        // remove drops only the first matching entry. A word that is absent leaves the list
        // unchanged, but the state is still replaced.
        currentWords.remove(word)
        val newState = model.mutableState.value.copy(
            hotWords = currentWords
        )
        model.mutableState.value = newState
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 删除热词成功，当前共 ${currentWords.size} 个")
    }
}
