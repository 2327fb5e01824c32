/*
 * Opens the shared insert-link dialog after asking the main thread to dismiss the previous one.
 * The new dialog is built from the fragment's activity, the composer, the comments visibility and
 * the note guid, and it is stored in MindMapLinkDialogs.insertLinkDialog. It then receives the
 * optional node link event and callback before it is shown.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.task.model.TaskNoteSearchInfo
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils
import logging3.Timber as Logger

/**
 * 点击插入/修改链接 弹出插入链接弹窗任务
 */
class ShowInsertLinkRunnable(
    private val fragment: CeNoteFragment,
    private val composer: RichTextComposerCe,
    private val event: OpenNodeLinkEvent?,
    private val callback: ((OpenNodeLinkEvent) -> Unit)?
) : Runnable {
    override fun run() {
        runCatching {
            MiscUtils.runOnMainThread {
                // 先把上一个关了
                MindMapLinkDialogs.insertLinkDialog?.dismiss()
            }
            MindMapLinkDialogs.insertLinkDialog = (
                MindMapLinkDialogs.InsertLinkDialog(
                    fragment.requireActivity(),
                    composer,
                    fragment.isCommentsVisible(),
                    fragment.getNoteGuid()
                )
            )
            // setCallback runs before show(), so the event and callback are already set when the
            // dialog appears; either of them may be null.
            MindMapLinkDialogs.insertLinkDialog?.apply {
                setCallback(event, callback)
                show()
            }
        }.onFailure {
            // Failures are logged only outside offline mode and only when level 5 is loggable.
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "mind map log :showInsertLinkDialog error")
                }
            }
        }
    }
}
