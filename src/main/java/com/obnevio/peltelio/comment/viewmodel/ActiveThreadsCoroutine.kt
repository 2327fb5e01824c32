/*
 * Fetches threads by id through the dispatcher and publishes them to the view model, clearing
 * reply state and making the first fetched thread current.
 */
package com.obnevio.peltelio.comment.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import logging3.Timber as Logger

internal suspend fun CeCommandDispatcher.activeThreadsCoroutine(
    threadIds: List<String>,
    commentViewModel: CommentViewModel
) {
    // A null result skips every update, and an empty list makes the current thread null.
    getThread(threadIds)?.let {
        commentViewModel.clearReplyState()
        commentViewModel.threads.value = it.toMutableList()
        (commentViewModel.currentThread as MutableLiveData<CommentThread?>).value = it.firstOrNull()
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "【CommentViewModel】【activeThreads】: threadInfo.value:" + commentViewModel.currentThread.value
            )
        }
    }
}
