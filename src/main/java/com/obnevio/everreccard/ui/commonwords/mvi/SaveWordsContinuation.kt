/*
 * Finds how the words in the view model's state differ from the last saved words, sends that
 * difference to the server on the IO dispatcher, and reports the outcome through the event
 * channel. isSaving is set before the request and cleared on both outcomes. Only on success does
 * the saved baseline become the words that were sent.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommonWordsViewModel.saveWords() {
    val currentState = mutableState.value
    val currentWords = currentState.hotWords.toSet()
    val initialWords = currentState.initialWords
    
    // Set differences in both directions: initial {a, b} and current {b, c} give add [c] and
    // delete [a].
    val addHotWords = (currentWords - initialWords).toList()
    val deleteHotWords = (initialWords - currentWords).toList().filter { 
        !addHotWords.contains(it) 
    }
    
    // With nothing to send, SaveSuccess is still emitted, and isSaving and the network are left
    // untouched.
    if (addHotWords.isEmpty() && deleteHotWords.isEmpty()) {
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 没有需要保存的变更")
        eventChannel.emit(CommonWordsEvent.SaveSuccess)
        return
    }
    
    mutableState.value = currentState.copy(isSaving = true)
    
    val result = withContext(Dispatchers.IO) {
        saveHotWordsToServer(addHotWords, deleteHotWords)
    }
    
    val (success, code) = result
    if (!success) {
        mutableState.value = mutableState.value.copy(isSaving = false)
        eventChannel.emit(CommonWordsEvent.SaveFailed("保存失败，请重试", code))
        GalleryUtils.logEverRecCardWarn("CommonWordsViewModel: 保存热词失败，错误码: $code")
    } else {
        // State is read again rather than reusing currentState, so changes made while the request
        // ran are kept; only initialWords takes the snapshot from before the request.
        val newState = mutableState.value
        mutableState.value = newState.copy(
            initialWords = currentWords,
            isSaving = false
        )
        eventChannel.emit(CommonWordsEvent.SaveSuccess)
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 保存热词成功")
    }
}
