/*
 * Passes each rich text status from the editor straight to the view model, on the calling thread.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.RichTextStatus

/*** ce有UI变化回调（富文本底部栏的状态展示），在这里同步到VM里 */
internal class RichTextStatusHandler(private val fragment: MindMapBlockEditorFragment) : (RichTextStatus) -> Unit {
    override fun invoke(status: RichTextStatus) {
        fragment.viewModel.postRichTextStatus(status)
    }
}
