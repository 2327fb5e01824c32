package com.obnevio.ai.talk

/**
 * Body of the coroutine launched by TalkAIViewModel.removeServerRecord:
 * asks the repository to remove the record of the given chat.
 */
internal suspend fun removeServerRecordCoroutine(viewModel: TalkAIViewModel, chatId: String) {
    // Any exception thrown by the repository call propagates to the coroutine that launched this.
    viewModel.repository.removeRecord(chatId)
}
