/*
 * Stateless action with the same body as DismissCheckMembersLoadingFunction: it dismisses the
 * check-members loading indicator.
 */
package com.obnevio.peltelio.comment.viewmodel

internal object DismissCheckMembersLoadingRefFunction:(CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.dismissCheckMembersLoading()
    }

}
