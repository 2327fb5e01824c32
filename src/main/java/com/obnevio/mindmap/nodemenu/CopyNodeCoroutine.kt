/*
 * Copies the selected mind map node. It asks the editor for the node's copy data and converts it
 * into paste data, which is kept in PasteDataHolder for pasting inside the app. The node's plain
 * text goes on the system clipboard.
 */
package com.obnevio.mindmap.nodemenu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.bean.MindMapCopyData
import com.obnevio.mindmap.toolbar.queryCommand
import logging3.Timber as Logger
import mindmap.PasteDataHolder

internal class CopyNodeCoroutine(
    private val editor: RichTextComposerCe,
    private val view: View
) {
    suspend fun execute() {
        val copyData = queryCommand(
            editor, CeJavascriptCommand.CeCommand.MIND_MAP_COPY_NODE
        )
        // run executes even when copyData is null, so a failed query clears PasteDataHolder and
        // puts null text on the clipboard.
        copyData?.let {
            it.convertToPaste(editor)
        }.run {
            PasteDataHolder.pasteData = this
            view.context.getSystemService(Context.CLIPBOARD_SERVICE).let {
                it as ClipboardManager
                it.setPrimaryClip(ClipData.newPlainText("text", copyData?.plain))

                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "mindmap copy pastedata " + PasteDataHolder.pasteData)
                }
            }
        }
    }
}
