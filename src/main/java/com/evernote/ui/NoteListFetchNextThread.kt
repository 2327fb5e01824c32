/*
 * Runs on its own thread to load more of a note list cursor. If the cursor still has a chunk to
 * load, it refreshes asynchronously and reports to the fragment's UI handler. Otherwise it sets
 * the account's async executor inactive.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

internal class NoteListFetchNextThread(private val fragment: NoteListFragment, private val noteListCursor: NoteListCursor?) : Thread() {
    override fun run() {
        if (fragment.mbExited) {
            return
        }
        if (noteListCursor != null && !noteListCursor.isClosed) {
            fragment.contentLoaded = false
            if (noteListCursor.hasChunkChild()) {
                noteListCursor.refreshAsync(fragment.uiHandler)
            } else if (fragment.mActivity != null) {
                val c = fragment.getAccount().getAsyncExecutor()
                c.setActive(false)
            }
        }
    }
}
