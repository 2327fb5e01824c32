/*
 * Stateless singleton function that invokes dismissCheckMembersLoading on the CommentViewActions
 * passed to it.
 */
package com.obnevio.peltelio.comment.viewmodel

object DismissCheckMembersLoadingHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.dismissCheckMembersLoading()
    }
}
