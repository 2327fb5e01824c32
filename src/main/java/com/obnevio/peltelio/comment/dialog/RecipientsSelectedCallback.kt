/*
 * Takes the chosen recipients and, in the dialog's lifecycle scope, shows the mention-members
 * dialog, suspending until it returns a boolean; only true leads to collectState.
 */
package com.obnevio.peltelio.comment.dialog

import androidx.lifecycle.lifecycleScope
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import kotlinx.coroutines.launch

internal class RecipientsSelectedCallback(private val dialog: SingleThreadDialog) : (List<AttentionNoteMember>) -> Unit {
    override fun invoke(recipients: List<AttentionNoteMember>)  {
        dialog.lifecycleScope.launch {
            // The comment goes on only when the members step reports success.
            if (dialog.showMentionMembersDialog(recipients)) {
                dialog.collectState()
            }
        }
    }
}
