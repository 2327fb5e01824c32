/*
 * Callback that removes a given member from the new comment thread's mentions through the
 * fragment's comment view model.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

internal final class AttentionMemberHandler(private val fragment: PelteLioFragment) : (AttentionNoteMember) -> Unit {
    override fun invoke(it: AttentionNoteMember) {
        fragment.peekCommentViewModel().removeNewThreadMentions(it)
    }
}
