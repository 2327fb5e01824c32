/*
 * Hides the keyboard, then has the view model load the last records.
 */
package com.obnevio.ai.talk

import com.evernote.util.KeyboardUtils

internal class TalkAiSettingsAction(private val activity: TalkAIActivity) : () -> Unit {
    override fun invoke() {
        KeyboardUtils.hideKeyboard(activity)
        activity.viewModel.loadLastRecords()
    }
}
