/*
 * Shows the shared insert options dialog in place of any earlier one. Each of the five callbacks
 * is wrapped in an action object, and the three nullable callbacks become no-ops when absent. The
 * actions go to a new InsertOptionsDialog along with the activity and the keepCursor and
 * replaceSelection flags. The dialog is stored in MindMapLinkDialogs.insertDialog before it is
 * shown.
 */
package com.obnevio.mindmap.link

import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils
import logging3.Timber as Logger

class InsertMenuTask(
    private val fragment: CeNoteFragment,
    private val keepCursor: Boolean,
    private val replaceSelection: Boolean,
    private val pictureInsert: () -> Unit,
    private val linkInsert: () -> Unit,
    private val imageInsert: (() -> Unit)?,
    private val summaryInsert: (() -> Unit)?,
    private val remarkInsert: (() -> Unit)?
) : Runnable {
    override fun run() {
        runCatching {
            // Any exception while building or showing the dialog is caught here and
            // logged.
            MiscUtils.runOnMainThread {
                // 先把上一个关了
                MindMapLinkDialogs.insertDialog?.dismiss()
            }
            val pictureAction = PictureInsertAction(pictureInsert)
            val linkAction = LinkInsertAction(linkInsert)
            val imageAction = ImageInsertAction(imageInsert)
            val summaryAction = SummaryInsertAction(summaryInsert)
            val remarkAction = RemarkInsertAction(remarkInsert)

            // The summary and remark actions return Unit?, so they are cast to () -> Unit to match
            // the dialog's parameters; invoking them still yields null when no callback was given.
            MindMapLinkDialogs.insertDialog = (
                MindMapLinkDialogs.InsertOptionsDialog(
                    pictureAction,
                    linkAction,
                    imageAction,
                    summaryAction as () -> Unit,
                    remarkAction as () -> Unit,
                    fragment.requireActivity(),
                    keepCursor,
                    replaceSelection
                )
            )
            MindMapLinkDialogs.insertDialog?.show()
        }.onFailure {
            // The failure and its throwable are logged only when the logger reports level 5 as
            // loggable.
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "mind map log :showInsertMenu error")
            }
        }
    }
}
