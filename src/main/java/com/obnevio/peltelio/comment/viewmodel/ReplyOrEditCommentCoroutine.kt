/*
 * Sends either a reply or a comment edit through the dispatcher. It then clears the reply state,
 * refreshes the current thread and runs the caller's callback.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

internal object ReplyOrEditCommentCoroutine {
    internal suspend fun CeCommandDispatcher.replyOrEditComment(
        model: CommentViewModel,
        threadItem: CommentThread,
        doneBlock: () -> Unit
    ) {
        // A null editing comment means a new reply; a non-null one means an edit.
        val editing = model.editingComment.value
        if (editing == null) {
            replyThread(model.buildReplyThreadInfo(threadItem))
        } else {
            // Only an explicit true allows the edit; false or null sends the version-not-supported
            // UI event instead.
            if (editing.versionSupport == true) {
                editComment(model.buildEditCommentInfo(threadItem, editing))
            } else {
                model.sendUiEvent(uiEventChannel = model.uiEventChannel, action = ShowVersionNotSupportErrorFunction)
            }
        }

        // Runs after all three branches, including the unsupported one, so the refresh and
        // doneBlock follow even when nothing was sent.
        model.clearReplyState()

        model.refreshCurrentThread(this)

        doneBlock.invoke()
    }

    internal object ShowVersionNotSupportErrorFunction:(CommentViewModel.CommentViewActions) -> Unit {
        override fun invoke(actions: CommentViewModel.CommentViewActions) {
            actions.showVersionNotSupportError()
        }
    }
}
