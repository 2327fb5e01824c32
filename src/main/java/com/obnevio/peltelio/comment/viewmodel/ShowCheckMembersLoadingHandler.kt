/*
 * Singleton function object that forwards its invocation to showCheckMembersLoading on the given
 * actions.
 */
package com.obnevio.peltelio.comment.viewmodel

object ShowCheckMembersLoadingHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showCheckMembersLoading()
    }
}
