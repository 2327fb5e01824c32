/*
 * Stateless action that tells the comment view actions to show the authentication error.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object ShowAuthenticationErrorFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showAuthenticationError()
    }

}
