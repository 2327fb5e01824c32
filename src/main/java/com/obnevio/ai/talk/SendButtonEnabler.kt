package com.obnevio.ai.talk

/**
 * Lambda of TalkAIActivity that enables or disables the send button.
 */
internal class SendButtonEnabler(
    private val activity: TalkAIActivity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Enabled state and alpha always change together, so the button never looks active while
        // disabled.
        if (!enabled) {
            activity.binding?.ivSend?.isEnabled = false
            activity.binding?.ivSend?.imageAlpha = 64 // 25% alpha when disabled
        } else {
            activity.binding?.ivSend?.isEnabled = true
            activity.binding?.ivSend?.imageAlpha = 255 // Full alpha when enabled
        }
    }
}
