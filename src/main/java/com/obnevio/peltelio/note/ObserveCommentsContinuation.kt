/*
 * Passes each UI action from the view model's channel to the fragment's comment callback, in
 * arrival order, until the channel closes.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.comment.viewmodel.CommentViewModel

internal class ObserveCommentsContinuation(
    private val model: CommentViewModel,
    private val fragment: PelteLioFragment
) {
    suspend fun execute() {
        for (action in model.uiEventChannel) {
            // The callback is read for each action, so a replaced callback receives the later
            // actions.
            action.invoke(fragment.commentCallback)
        }
    }
}
