/*
 * Stateless action that tells the comment view actions to dismiss the check-members loading
 * indicator.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object DismissCheckMembersLoadingFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.dismissCheckMembersLoading()
    }

}
