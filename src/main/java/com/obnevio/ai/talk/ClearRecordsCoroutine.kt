/*
 * Clears repository records, publishes the success flag as regenerate state, then ends session
 * loading.
 */
package com.obnevio.ai.talk

/**
 * Extracted coroutine from TalkAIViewModel.clearRecords
 */
internal suspend fun TalkAIViewModel.clearRecords() {
    val success = repository.clearRecords()
    getRegenerateState().value = success
    TalkAIViewModel.sessionLoadingState.value = false
}
