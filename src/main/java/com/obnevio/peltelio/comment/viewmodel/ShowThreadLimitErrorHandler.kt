/*
 * Sent by commitNewThreadCoroutine when the thread count reaches 500, and calls
 * showThreadLimitError.
 */
package com.obnevio.peltelio.comment.viewmodel

object ShowThreadLimitErrorHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showThreadLimitError()
    }
}
