/*
 * Opens the more-menu for a comment, given as a pair of the comment and its optional thread. It
 * wires in a delete handler that asks for confirmation and an edit handler that switches the
 * comment view model into editing.
 */
package com.obnevio.peltelio.note

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.R
import com.obnevio.library.FragmentDialogClickListener
import com.obnevio.peltelio.comment.dialog.CommentMoreMenu

internal class CommentMoreMenuObserver(private val fragment: PelteLioFragment) :
    (Pair<Comment, CommentThread?>) -> Unit {
    private class DeleteCommentHandler(private val fragment: PelteLioFragment) : (Comment) -> Unit {
        override fun invoke(comment: Comment) {
            // Both handlers first log a click event on the comment view model; edit then marks the
            // comment as being edited before the single-thread dialog is shown.
            fragment.peekCommentViewModel().trackUnresolvedEvent("click_delete")
            val builder = AlertDialog.Builder(
                fragment.requireActivity(),
                R.style.Base_Theme_Evernote_Light_Dialog
            )
            // A main comment gets the thread-deletion text; any other comment gets the
            // single-comment text.
            val message: String? = if (comment.mainComment) {
                fragment.requireContext().resources.getString(R.string.comment_delete_thread_desc)
            } else {
                fragment.requireContext().resources.getString(R.string.comment_delete_desc)
            }
            // Confirming hands the comment to FragmentDialogClickListener with 1; cancelling is
            // routed to the fragment's onCancelClick.
            builder.setPositiveButton(
                R.string.ok,
                FragmentDialogClickListener(fragment, comment, 1)
            )
            builder.setMessage(message)
            builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int ->
                fragment.onCancelClick(
                    dialog,
                    which
                )
            }
            builder.create().show()
        }
    }

    private class EditCommentHandler(private val fragment: PelteLioFragment) : (Comment) -> Unit {
        override fun invoke(comment: Comment) {
            fragment.peekCommentViewModel().trackUnresolvedEvent("click_edit")
            fragment.peekCommentViewModel().startEditComment(comment)
            fragment.showSingleThreadDialog()
        }
    }

    override fun invoke(param: Pair<Comment, CommentThread?>) {
        CommentMoreMenu(
            fragment.requireActivity(),
            param.first,
            DeleteCommentHandler(fragment),
            EditCommentHandler(fragment),
            param.second,
        ).show()
    }
}
