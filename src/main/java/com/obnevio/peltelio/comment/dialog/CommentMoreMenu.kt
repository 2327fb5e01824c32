/*
 * Shows an edit, delete and cancel menu for one comment as a dialog and hands that comment to the
 * caller's listener. All three buttons go through onClick, which runs the matching listener and
 * then closes the menu. The edit option is hidden when the comment's thread is resolved.
 */
package com.obnevio.peltelio.comment.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.R
import com.obnevio.share.dialog.ShareBaseDialog

class CommentMoreMenu(
    activity: Activity,
    private var comment: Comment,
    private val deleteListener: (Comment) -> Unit,
    private val editListener: (Comment) -> Unit,
    private val commentThread: CommentThread?
) : ShareBaseDialog(activity), View.OnClickListener {

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_edit_comment -> {
                editListener.invoke(comment)
            }
            R.id.tv_delete_comment -> {
                deleteListener.invoke(comment)
            }
        }
        // This runs after every click, including cancel, which has no branch of its own and so
        // only closes the menu.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ret_comment_click_more_menu)
        findViewById<TextView>(R.id.tv_edit_comment)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_comment)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        // Cancelling the dialog, for example with back, also ends in dismiss.
        setOnCancelListener {
            dismiss()
        }

        // A null thread counts as unresolved, so the edit option stays visible.
        if (commentThread?.isResolved == true) {
            findViewById<TextView>(R.id.tv_edit_comment)?.visibility = View.GONE
        }
    }
}
