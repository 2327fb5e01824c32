/*
 * Suspends while showing each transcript text from the view model as the status.
 */
package com.obnevio.everreccard.ui

import kotlinx.coroutines.flow.collectLatest

/**
 * 收集转录文本的监听
 */
internal suspend fun EverRecCardLiveTranscribeActivity.collectTranscribeText() {
    viewModel.transcriptText().collectLatest { text ->
        showStatus(text)
    }
}
