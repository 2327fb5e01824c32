package com.obnevio.peltelio.note

import com.evernote.util.SoftKeyboardUtils.hideSoftInputAndAwait
import com.obnevio.peltelio.comment.dialog.AllThreadDialog

internal suspend fun PelteLioFragment.showAllThreadDialogCoroutine() {
    // Wait for the keyboard to close before showing the dialog
    formattingBar?.run {
        // With no formatting bar or note session there is nothing to wait for, and the dialog
        // shows at once.
        helper?.let { hideSoftInputAndAwait(it, this) }
    }
    AllThreadDialog().show(childFragmentManager, "AllThreadDialog")
}
