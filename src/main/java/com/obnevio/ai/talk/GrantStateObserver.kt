package com.obnevio.ai.talk

import com.obnevio.ai.talk.vm.TalkAiGrantViewModel

/**
 * Observer of TalkAIActivity's grant state: while the granted notebooks are being analysed the
 * progress text is shown as the tip; any other state clears it.
 */
internal class GrantStateObserver(
    private val activity: TalkAIActivity
) : (TalkAiGrantViewModel.GrantState?) -> Unit {
    override fun invoke(state: TalkAiGrantViewModel.GrantState?) {
        val tip = if (state == TalkAiGrantViewModel.GrantState.AnalysisInProgress) {
            activity.grantViewModel.progressDesc.value
        } else {
            null
        }
        ChatTextUpdater(activity).invoke(tip)
    }
}
