package com.obnevio.peltelio.outline.ui

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.toolbar.runCommand

/**
 * A null editor or a missing bridge makes this a no-op; any other editor type makes the cast
 * throw.
 */
internal suspend fun MindMapBlockEditorFragment.notifyUserLevel() {
    (richTextComposer as RichTextComposerCe?)?.bridge?.let {
        // The level is handed to the editor as a quoted JS string
        runCommand(it, CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE, "'${account.serviceLevel().toStringValue()}'")
    }
}
