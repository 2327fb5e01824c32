/*
 * Main-thread step of message 2 that installs the helper loaded by NoteListSortThread. If the
 * fragment has exited or detached, or the helper is null, nothing changes except that a non-null
 * helper is reset. Otherwise it clears progress, swaps the helpers and sets list and drag
 * positions to -1. It then rebuilds the adapter and scrolls to the first row.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

internal class NoteListSortHelperRunnable(private val sortThread: NoteListSortThread, private val entityHelper: NoteListCursor?) : Runnable {
    override fun run() {
        val fragment = sortThread.fragment

        when {
            fragment.mbExited || !fragment.isAttachedToActivity() || entityHelper == null -> {
                if (entityHelper != null) {
                    entityHelper.reset()
                }
            }
            else -> {
                fragment.setProgressWhenFocused(false)
                fragment.mActivity.closeContextMenu()

                fragment.noteListAdapter?.reset()
                fragment.setNoteListAdapter(entityHelper)

                val fragment1 = sortThread.fragment
                fragment1.listPosition = -1
                fragment1.dragPosition = -1
                fragment1.createAdapter(entityHelper, false)
                fragment1.listView!!.setSelection(0)
            }
        }
    }
}
