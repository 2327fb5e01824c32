/*
 * A callback that scrolls the chat activity to the bottom when given true and does nothing when
 * given false.
 */
package com.obnevio.ai.chat

internal class ExportFlagCallback(private val activity: PdfAiChatActivity) : (Boolean) -> Unit {

    override fun invoke(flag: Boolean) {
        if (flag) {
            activity.onScrollToBottom()
        }
    }
}
