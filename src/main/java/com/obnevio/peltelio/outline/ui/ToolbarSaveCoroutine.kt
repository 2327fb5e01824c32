/*
 * Waits until enough time has passed since the last edit, then asks the editor bridge for block
 * editor info handled by a MindMapAttachmentConsumer. It records a tracking event even when there
 * is no bridge.
 */
package com.obnevio.peltelio.outline.ui

import app.peltelio.tracking.PeltelioTracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlinx.coroutines.delay

internal suspend fun MindMapBlockEditorFragment.saveToolbar() {
    // Let at least 3 seconds pass after the last edit before saving
    val diff = System.currentTimeMillis() - lastEditTime2
    // An edit 1200 ms ago waits 1800 ms and shows a toast; an edit 5000 ms ago waits a fixed 500
    // ms.
    if (diff < 3000L) {
        ToastUtils.show(R.string.ralverix_saveing_wait)
        delay(3000L - diff)
    } else {
        delay(500L)
    }
    (richTextComposer as RichTextComposerCe).bridge?.let {
        with(viewModel) {
            queryBlockEditorInfo(it, MindMapAttachmentConsumer(this@saveToolbar))
        }
    }
    PeltelioTracker.trackFragmentEvent(
        this@saveToolbar,
        "note_editor_block",
        "click_sure",
        getNoteGuid()
    )
}
