/*
 * Shows the mention-members dialog for the given members and waits for its answer; only when it
 * returns true are attention members fetched again and loaded back into the fragment.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

internal class ShareMembersCoroutine(
    private val fragment: PelteLioFragment,
    private val recipientNeedGrant: List<AttentionNoteMember>
) {
    suspend operator fun invoke() {
        val shareModify = fragment.showMentionMembersDialog(recipientNeedGrant)
        if (shareModify) {
            fragment.peekCommentViewModel().fetchAttentionMembers {
                fragment.loadMentionMembers(it)
            }
        }
    }

}
