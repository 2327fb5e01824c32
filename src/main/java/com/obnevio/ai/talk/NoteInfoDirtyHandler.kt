/*
 * Handles note info changes. It ignores null, shows the sync-loading dialog for a dirty note, and
 * otherwise adds the note to the chat.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.fragment.InnerNoteDialog
import com.obnevio.ai.talk.model.TalkAiNoteInfo

/**
 * 笔记信息变化处理器：根据笔记是否需要同步决定提示或直接添加到对话
 */
internal class NoteInfoDirtyHandler(private val activity: TalkAIActivity) : (TalkAiNoteInfo?) -> Unit {
    override fun invoke(invoke: TalkAiNoteInfo?) {
        invoke ?: return
        if (invoke.isDirty) {
            InnerNoteDialog().show(activity.supportFragmentManager, "note_sync_loading")
            return
        }
        activity.addNoteToChat()
    }
}
