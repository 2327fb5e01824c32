package com.obnevio.ai.talk

/**
 * Creates the novice preset questions (once per account, see loadPresetQuestions); the suspend
 * function the continuation re-entered.
 */
internal suspend fun TalkAIViewModel.createNovicePresetQuestions() {
    TalkAIViewModel.loadPresetQuestions(this)
}
