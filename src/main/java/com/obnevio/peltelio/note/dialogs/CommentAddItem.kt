package com.obnevio.peltelio.note.dialogs

import com.obnevio.R

/**
 * Menu option labelled R.string.comment_add: it posts CeEventSelectionRunnable (tracks the add as a
 * bookmark or block selection and reloads the comments) and opens the new-thread input for the
 * current selection through the fragment's comment view model.
 */
object CommentAddItem : MenuOption(
    R.string.comment_add,
    { fragment, _, event, _ ->
        if (fragment != null) {
            fragment.view?.post(CeEventSelectionRunnable(event, fragment))
            fragment.peekCommentViewModel().prepareAndShowNewThread()
        }
    }
) {
    /** The menus list this single option as CommentAddItem.COMMENT_ADD. */
    val COMMENT_ADD: CommentAddItem
        get() = this
}
