/*
 * Reloads the fragment once per event received on the view model's refresh channel.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.comment.viewmodel.CommentViewModel

internal class ObserveCommentRefreshContinuation(
    private val model: CommentViewModel,
    private val fragment: PelteLioFragment
) {
    suspend fun execute() {
        // Suspends between events and ends only when the channel closes or the coroutine is
        // cancelled.
        for (event in model.refreshChannel) {
            fragment.reloadAfterResume()
        }
    }
}
