package com.obnevio.ai.chat

import app.functional.UnaryFunction

/**
 * Keyboard visibility callback of [PdfAiChatActivity]: when the soft keyboard opens, the chat list
 * moves to its last item so the newest message stays above the keyboard.
 */
internal class EventContext(private val activity: PdfAiChatActivity) : UnaryFunction<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            PdfAiChatActivity.scrollToLastItem(activity)
        }
    }
}
