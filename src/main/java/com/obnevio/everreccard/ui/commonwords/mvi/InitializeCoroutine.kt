/*
 * Loads the initial hot words. It marks the state as loading, fetches on the IO dispatcher, then
 * stores the list as both hotWords and the initialWords set and clears the loading flag.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 初始化
 */
internal class InitializeCoroutine(
    private val model: CommonWordsViewModel
) {
    suspend operator fun invoke() {
        // 设置加载状态
        val loadingState = model.mutableState.value.copy(
            isLoading = true
        )
        model.mutableState.value = loadingState

        // 获取热词列表
        val hotWords = withContext(Dispatchers.IO) {
            // Fetch failures never throw here; they yield an empty list, which then becomes both
            // hotWords and initialWords.
            FetchHotWordsCoroutine().invoke()
        }

        // 更新状态
        val newState = model.mutableState.value.copy(
            hotWords = hotWords,
            initialWords = hotWords.toSet(),
            isLoading = false
        )
        // The state is re-read after the fetch instead of reusing loadingState, so other fields
        // changed while this was suspended are kept.
        model.mutableState.value = newState
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 初始化完成，获取到 ${hotWords.size} 个热词")
    }
}
