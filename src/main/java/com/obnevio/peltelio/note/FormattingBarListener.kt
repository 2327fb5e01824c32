/*
 * Connects the formatting bar to the fragment's command dispatcher and comment views.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.views.FormattingBarView

class FormattingBarListener internal constructor(private val fragment: PelteLioFragment) :
        FormattingBarView.FormattingListener {
    /**
     * Throws if commandDispatcher is still null when the bar asks for it.
     */
    override fun getDispatcher() = fragment.commandDispatcher!!

    override fun onKeyboardShown() {
        fragment.refreshCommentViews()
    }
}
