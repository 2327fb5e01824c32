/*
 * True only when the list cannot scroll further up and the shared chat record list is empty.
 */
package com.obnevio.ai.talk

import androidx.recyclerview.widget.RecyclerView

internal class ScrollTopEmptyCheck(private val recyclerView: RecyclerView) : () -> Boolean {
    override fun invoke(): Boolean = recyclerView.canScrollVertically(-1).not() && (TalkAIViewModel.getChatRecordsState().value as List<*>).isEmpty()
}
