/*
 * Stateless action that tells the comment view actions to show the comment-limit error.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object ShowCommentLimitErrorFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showCommentLimitError()
    }

}
