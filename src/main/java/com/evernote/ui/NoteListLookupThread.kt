/*
 * Resolves a note list position to a cursor index on a background thread. When an index is found,
 * it posts a NoteListUpdateRunnable to the UI thread, which reads this thread's fields.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

class NoteListLookupThread(
    fragment: NoteListFragment,
    indexResolver: NoteListFragment.IndexResolver,
    cursor: NoteListCursor?,
    position: Int,
    text: String?,
    selectMode: Boolean
) : Thread() {
    val fragment: NoteListFragment = fragment
    protected val indexResolver: NoteListFragment.IndexResolver = indexResolver
    val cursor: NoteListCursor? = cursor
    val position: Int = position
    protected val text: String? = text
    val selectMode: Boolean = selectMode

    override fun run() {
        val index: Int = indexResolver.resolvePosition(cursor, position, text)
        // -1 means the position could not be resolved, so nothing is posted.
        if (index != -1) {
            fragment.mActivity.runOnUiThread(NoteListUpdateRunnable(this, index))
        }
    }
}
