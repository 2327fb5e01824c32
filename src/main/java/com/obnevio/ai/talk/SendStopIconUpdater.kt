/*
 * Toggles the send button between stop and send icons as loading starts or ends, disabling and
 * dimming the action button and hiding input while loading.
 */
package com.obnevio.ai.talk

import com.obnevio.R

/**
 * Lambda of TalkAIActivity that switches the send button between send and stop.
 */
internal class SendStopIconUpdater(
    private val activity: TalkAIActivity
) : (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            activity.binding?.actionButton?.isEnabled = false
            // An imageAlpha of 64 out of 255 is about a quarter opacity.
            activity.binding?.actionButton?.imageAlpha = 64
            activity.applyInputVisible(false)
            activity.binding?.ivSend?.setImageResource(R.drawable.talkai_ic_stop)
        } else {
            activity.binding?.actionButton?.isEnabled = true
            activity.binding?.actionButton?.imageAlpha = 255
            activity.binding?.ivSend?.setImageResource(R.drawable.talkai_ic_send)
        }
    }
}
