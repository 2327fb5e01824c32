/*
 * Keeps the items whose canExport is set and passes them, with the note name and source ids, to
 * AIChatNoteSaveManager.INSTANCE; saveCallback is handed on unchanged.
 */
package com.obnevio.ai.chat

import com.obnevio.ai.chat.bean.AiChatItem

/**
 * 将可导出的对话内容保存到笔记
 */
internal suspend fun saveAiChatToNoteSuspend(
    aiChatData: List<AiChatItem>,
    nameRes: String,
    fromNoteId: String?,
    fromNoteName: String?,
    velviTraId: String?,
    saveCallback: (Boolean) -> Unit
) {
    // The filter keeps the original order. If no item can be exported, an empty list is still
    // passed on.
    val filtered = aiChatData.filter { aiChatItem ->
        aiChatItem.canExport
    }
    with(AIChatNoteSaveManager.INSTANCE) {
        saveAIChatNote(filtered, nameRes, fromNoteId, fromNoteName, velviTraId, saveCallback)
    }
}
