/*
 * Tracks the scroll state of the chat list for PdfAiChatActivity. Dragging sets the dragging flag
 * and hides the keyboard, idle clears the flag, and settling leaves it unchanged.
 */
package com.obnevio.ai.chat

import androidx.recyclerview.widget.RecyclerView

class PdfAiChatActivityInitRv3 internal constructor(internal val _owner: PdfAiChatActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                _owner.setUserDragging(false)
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                _owner.setUserDragging(true)
                _owner.onScrollDragStarted()
            }
            else -> {
                // do nothing
            }
        }
    }
}
