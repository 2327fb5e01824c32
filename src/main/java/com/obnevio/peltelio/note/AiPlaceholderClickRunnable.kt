package com.obnevio.peltelio.note

import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel

/**
 * The editor's empty-note AI placeholder was tapped: its "AI write" button (no menu) opens the assistant,
 * its "more" button opens it on the given menu items. Posted to the UI thread by the CE event handlers.
 */
class AiPlaceholderClickRunnable(
    private val fragment: PelteLioFragment,
    private val moreMenu: List<AiAssistantUiModel>?
) : Runnable {
    override fun run() {
        if (moreMenu == null) {
            fragment.onBlankPageClick()
        } else {
            fragment.onBlankPageMoreClick(moreMenu)
        }
    }
}
