/*
 * Stateless action that tells the comment view actions to show the check-members loading
 * indicator.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object ShowCheckMembersLoadingFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showCheckMembersLoading()
    }

}
