/*
 * Function object that forwards to dismissCheckMembersLoading on the view actions it receives.
 */
package com.obnevio.peltelio.comment.viewmodel

object DismissCheckMembersLoadingCallback :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.dismissCheckMembersLoading()
    }
}
