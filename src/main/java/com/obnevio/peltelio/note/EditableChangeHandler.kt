package com.obnevio.peltelio.note

import android.text.Editable

internal final class EditableChangeHandler(private val fragment: PelteLioFragment) : (Editable?) -> Unit {
    /**
     * Every text change goes to the comment view model as the new thread's text (a null editable is skipped).
     */
    override fun invoke(editable: Editable?) {
        fragment.peekCommentViewModel().setNewThreadText(editable ?: return)
    }
}
