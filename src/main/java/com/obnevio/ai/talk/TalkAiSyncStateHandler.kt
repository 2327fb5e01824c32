/*
 * Adds the material to the chat only when a non-null sync state reports success; failures are
 * ignored.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.service.MaterialSyncState

internal class TalkAiSyncStateHandler(private val activity: TalkAIActivity) : (MaterialSyncState?) -> Unit {
    override fun invoke(state: MaterialSyncState?) {
        state ?: return
        if (state.success) {
            activity.addMaterialToChat()
        }
    }
}
