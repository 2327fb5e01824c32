package com.obnevio.peltelio.note

import android.text.Editable

internal final class EditableChangeHandler(private val fragment: PelteLioFragment) : (Editable?) -> Unit {
    /**
     * Every text change, including a null editable, goes to the comment view model.
     */
    override fun invoke(editable: Editable?) {
        fragment.peekCommentViewModel().onInputChanged(editable)
    }
}
