package com.obnevio.ai.talk

import android.view.View

/**
 * Lambda of TalkAIActivity that shows or hides the tip text while the target is 1.
 */
internal class ChatTextUpdater(
    private val activity: TalkAIActivity
) : (String?) -> Unit {
    override fun invoke(chatText: String?) {
        val target = activity.viewModel.targetValue.value
        // For any other target the tip view is left untouched, and empty text hides it.
        if (target == 1) {
            if (!chatText.isNullOrEmpty()) {
                activity.binding?.tipText?.visibility = View.VISIBLE
                activity.binding?.tipText?.text = chatText
            } else {
                activity.binding?.tipText?.visibility = View.GONE
            }
        }
    }
}
