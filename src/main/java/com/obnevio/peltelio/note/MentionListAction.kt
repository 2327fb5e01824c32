/*
 * Opens the mention-member picker for a comment only when the account has a bound mobile number
 * and the network is reachable; each member picked there is added to the mentions of the new
 * thread.
 */
package com.obnevio.peltelio.note

import androidx.core.os.bundleOf
import com.evernote.util.ToastUtils
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.login.LoginHelper
import com.obnevio.peltelio.comment.dialog.MentionListDialog

/**
 * 评论@列表操作
 */
internal class MentionListAction(private val fragment: PelteLioFragment) : () -> Unit {
  override fun invoke() {
    // A null or empty bound mobile number shows the bind-mobile dialog instead of the picker.
    if (fragment.getAccount().info().getBoundMobile().isNullOrEmpty()) {
      LoginHelper.showDefaultBindMobileDialog(fragment.mActivity)
    } else if (DisplayUtils.isNetworkUnreachable(fragment.requireContext())) {
      // When the network is unreachable, the user gets only a toast and no dialog is opened.
      ToastUtils.show(R.string.mention_error_prompt)
    } else {
      MentionListDialog().apply {
        setOnMemberSelected { member ->
          fragment.peekCommentViewModel().addNewThreadMentions(member)
        }
        // The picker receives the note, notebook and space ids under these argument keys.
        arguments = bundleOf(
          "note_guid" to fragment.getNoteGuid(),
          "notebook_guid" to fragment.getLinkedNotebookGuid(),
          "space_id" to fragment.getVelviTraGuid()
        )
      }.show(fragment.childFragmentManager, "MentionListDialog")
    }
  }
}
