/*
 * On true, closes the input panel if it is showing; on false, refreshes the query hint.
 */
package com.obnevio.ai.talk

internal class TalkAiImeVisibilityHandler(private val activity: TalkAIActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        if (visible) {
            if (activity.isInputVisible()) {
                activity.applyInputVisible(false)
            }
        } else {
            activity.onQueryHintRefresh()
        }
    }
}
