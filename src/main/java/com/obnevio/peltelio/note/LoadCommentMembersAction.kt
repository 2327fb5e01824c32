/*
 * Commits the new comment thread inside a coroutine and passes the resulting list to the
 * fragment's shareToMentionMembers.
 */
package com.obnevio.peltelio.note

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 加载评论成员操作
 */
internal class LoadCommentMembersAction(private val fragment: PelteLioFragment) : () -> Unit {
  override fun invoke() {
    // lifecycleScope cancels this work once the fragment is destroyed.
    fragment.lifecycleScope.launch {
      fragment.peekCommentViewModel().commitNewThread { list ->
        fragment.shareToMentionMembers(list)
      }
    }
  }
}
