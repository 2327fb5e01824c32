/*
 * Cuts the selected mind map node: it captures the node into PasteDataHolder and the system
 * clipboard the same way copying does, then runs the given command on the editor.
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
import com.obnevio.mindmap.toolbar.runCommandOn
import logging3.Timber as Logger
import mindmap.PasteDataHolder

internal class CutNodeCoroutine(
    private val editor: RichTextComposerCe,
    private val view: View,
    private val command: CeJavascriptCommand.CeCommand
) {
    suspend fun execute() {
        val copyData = queryCommand(
            editor, CeJavascriptCommand.CeCommand.MIND_MAP_COPY_NODE
        )
        // Null when the query returns nothing, so pasteData is then cleared rather than left
        // holding an earlier value.
        val copyNode = copyData?.let {
            it.convertToPaste(editor)
        }
        PasteDataHolder.pasteData = copyNode

        view.context.getSystemService(Context.CLIPBOARD_SERVICE).let {
            it as ClipboardManager
            it.setPrimaryClip(ClipData.newPlainText("text", copyData?.plain))
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "mindmap cut pastedata " + PasteDataHolder.pasteData)
        }
        // Runs only after the copy data is queried and stored, so the captured data reflects the
        // node before command acts on it.
        runCommandOn(editor, command, noteEditorContext = 0)
    }
}
