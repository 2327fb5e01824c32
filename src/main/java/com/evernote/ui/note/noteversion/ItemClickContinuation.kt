/*
 * Forwards a list item click, run as a suspend call, to the adapter's listener when one is set;
 * the scope and view go unused.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class ItemClickContinuation(
    private val position: Int,
    private val adapter: HistoryListAdapter
) {

    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // 监听器使用的下标比适配器位置小一
        adapter.getListener()?.onItemClick(position - 1)
    }
}
