/*
 * Adds the current note to the chat once a non-null sync state reports success, and ignores
 * failures and null.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.service.NoteSyncState

/**
 * 笔记同步成功后将当前笔记添加到对话中
 */
internal class NoteSyncStateHandler(private val activity: TalkAIActivity) : (NoteSyncState?) -> Unit {
    override fun invoke(invoke: NoteSyncState?) {
        invoke ?: return
        if (invoke.success) {
            activity.addNoteToChat()
        }
    }
}
