/*
 * Dialog that edits a code block's title. It opens with the current title and caps input at 100
 * characters. On confirm it sends the block position and new title to the editor session as a
 * code-block setting command. TitleRenameCallback gets the numeric result and, only when it is
 * positive, calls saveTitle to dismiss and track, then the optional onConfirm. Construction throws
 * if the event context has no command dispatcher.
 */
package com.obnevio.note.codeblock

import android.content.Context
import android.text.InputFilter
import com.evernote.android.ce.event.ShowCodeBlockMenuEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.AttributeMap
import com.evernote.util.CeCommandUtils as AudioUtils
import com.obnevio.R
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.views.FormulaInputDialog

/**
 * Input dialog for renaming the title of a code block.
 */
class CodeBlockRenameDialog(
    context: Context,
    private val event: ShowCodeBlockMenuEvent,
    private val eventContext: EventHandlerContext,
    private val onConfirm: (() -> Unit)?,
) : FormulaInputDialog(context, eventContext.commandDispatcher!!) {

    override fun getTitleRes() = R.string.rename_attach_title

    override fun getSecondaryTitleRes() = -1

    override fun getHintRes() = R.string.ever_hub_publish_title_hint

    override fun getCancelTextRes() = R.string.create_task_cancel

    override fun getInsertTextRes() = R.string.done

    override fun shouldShowSecondaryTitle(): Boolean = false

    override fun getInitialText(): String? {
        return event.state?.title
    }

    override fun bindContent() {
        super.bindContent()
        // This assignment replaces any filters the parent set in bindContent, so only the
        // 100-character cap remains.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
    }

    override fun onInsert(input: String) {
        // An empty title sends no command.
        if (input.isEmpty()) {
            return
        }
        val dataBuilder = AttributeMap.create()
        dataBuilder.put("pos", event.pos)
        dataBuilder.put("title", input)
        val bridge = eventContext.ceSession
        val command = CeJavascriptCommand.CeCommand.CODE_BLOCK_SETTING
        val json = dataBuilder.build()
        // The result arrives later through TitleRenameCallback, which dismisses only on a positive
        // value.
        AudioUtils.executeCommand(
            bridge,
            command,
            json,
            TitleRenameCallback(this)
        )
    }

    internal fun getConfirmCallback(): (() -> Unit)? {
        return this.onConfirm
    }

    internal fun saveTitle() {
        dismiss()
        // Falls back to an empty id when the fragment or its guid is null.
        val noteGuid = eventContext.fragment?.getNoteGuid() ?: ""
        CodeBlockTrackHelper.track(block = SetTitleTracker, noteId = noteGuid)
    }
}
