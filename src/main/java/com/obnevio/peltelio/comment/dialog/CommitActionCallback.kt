/*
 * Launches in the dialog's lifecycle scope, hides the soft keyboard from the comment label and
 * waits for that, then dismisses; with no input view it dismisses at once.
 */
package com.obnevio.peltelio.comment.dialog

import androidx.lifecycle.lifecycleScope
import com.evernote.util.SoftKeyboardUtils
import kotlinx.coroutines.launch

private class CommitActionCallback(private val dialog: SingleThreadDialog) : () -> Unit {
    override fun invoke() {
        dialog.lifecycleScope.launch {
            dialog.commentInputView
                ?.let { SoftKeyboardUtils.hideSoftInputAndAwait(dialog.softHelper, it.commentLabel) }
            dialog.dismissAllowingStateLoss()
        }
    }
}
