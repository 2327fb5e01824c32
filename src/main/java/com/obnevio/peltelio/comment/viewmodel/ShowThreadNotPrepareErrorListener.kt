/*
 * Invoking it with the view actions calls their showThreadNotPrepareError method and nothing else.
 */
package com.obnevio.peltelio.comment.viewmodel

object ShowThreadNotPrepareErrorListener :
        (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showThreadNotPrepareError()
    }

}
