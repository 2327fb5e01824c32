/*
 * Calls onRecordsCleared only when the clear reports success.
 */
package com.obnevio.ai.talk

private class SuccessHandler(private val activity: TalkAIActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) activity.onRecordsCleared()
    }
}
