/*
 * Passes each picked member straight to the dialog view model's addReplyMentions, with no other
 * checks or state.
 */
package com.obnevio.peltelio.comment.dialog

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

private class MemberSelectCallback(private val dialog: SingleThreadDialog) : (AttentionNoteMember) -> Unit {
    override fun invoke(member: AttentionNoteMember)  {
        dialog.viewModel.addReplyMentions(member)
    }
}
