/*
 * Applies each action from the comment channel to the dispatcher until the channel closes. Actions
 * that arrive while there is no dispatcher are dropped.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.comment.viewmodel.CommentViewModel

// 监听批注
suspend fun PelteLioFragment.observeCommentViewModel(commentViewModel: CommentViewModel) {
    for (action in commentViewModel.commandChannel) {
        commandDispatcher?.let { dispatcher ->
            action.invoke(dispatcher)
        }
    }
}
