/*
 * Stateless action that tells the comment view actions to show the thread-not-prepared error.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object ShowThreadNotPrepareErrorFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showThreadNotPrepareError()
    }

}
