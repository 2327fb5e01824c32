package com.obnevio.ai.talk

import keyboard.hideSoftInput

internal class TalkAiSettingsAction(private val activity: TalkAIActivity) : () -> Unit {
    override fun invoke() {
        // The keyboard is hidden first, then the last records are reloaded.
        activity.hideSoftInput()
        activity.viewModel.loadLastRecords()
    }
}
