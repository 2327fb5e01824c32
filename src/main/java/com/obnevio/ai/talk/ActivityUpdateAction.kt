/*
 * Zero-argument action that asks the activity to open its plugin selector.
 */
package com.obnevio.ai.talk

internal class ActivityUpdateAction(private val activity: TalkAIActivity) : () -> Unit {
    override fun invoke() {
        activity.openPluginSelector()
    }
}
