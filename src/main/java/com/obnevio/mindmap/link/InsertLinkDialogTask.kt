/*
 * Replaces the shared picture update dialog. It asks the main thread to dismiss the previous
 * dialog, then builds a new one whose change and delete buttons run the given callbacks, stores it
 * in MindMapLinkDialogs and shows it. Exceptions are swallowed by runCatching without being
 * logged.
 */
package com.obnevio.mindmap.link

import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils

/**
 * 更新图片弹窗任务
 */
class InsertLinkDialogTask(
    private val fragment: CeNoteFragment,
    private val onChange: () -> Unit,
    private val onDelete: () -> Unit
) : Runnable {
    override fun run() {
        runCatching {
            MiscUtils.runOnMainThread {
                // 先把上一个关了
                MindMapLinkDialogs.updatePictureDialog?.dismiss()
            }
            val changeAction = ChangeAction(onChange)
            val deleteAction = DeleteAction(onDelete)
            MindMapLinkDialogs.updatePictureDialog = (
                MindMapLinkDialogs.UpdatePictureDialog(changeAction, deleteAction, fragment.requireActivity())
            )
            MindMapLinkDialogs.updatePictureDialog?.show()
        }
    }
}
