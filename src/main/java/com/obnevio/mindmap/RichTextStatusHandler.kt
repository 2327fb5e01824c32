/*
 * Forwards each rich text status event to the view model, which posts it to its LiveData.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.RichTextStatus

class RichTextStatusHandler(private val host: MindMapFragment) : (RichTextStatus) -> Unit {

    override fun invoke(status: RichTextStatus) {
        host.viewModel.postRichTextStatus(status)
    }
}
