package com.obnevio.mindmap

import com.evernote.note.composer.richtext.RichTextComposerCe

// Syncs the view model with the mode reported by the editor
suspend fun correctMode(fragment: MindMapFragment) {
    // Returns silently when there is no composer, no dispatcher or no reported mode.
    val composer = fragment.composer as RichTextComposerCe? ?: return
    val mindMapDispatcher = composer.commandDispatcher ?: return
    val mode = mindMapDispatcher.queryMindMapMode() ?: return
    val viewModel = fragment.viewModel
    // Updates only on a mismatch, so observers see no redundant emission.
    if (viewModel.getModeLiveData().value?.value != mode) {
        viewModel.setModeFromValue(mode)
    }
}
