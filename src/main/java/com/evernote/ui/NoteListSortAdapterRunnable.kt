/*
 * Main-thread step of message 3. Unless the fragment has exited or detached, it closes any context
 * menu and points the list adapter at the existing helper, then recounts notes. No new data is
 * loaded.
 */
package com.evernote.ui

internal class NoteListSortAdapterRunnable(private val sortThread: NoteListViewOptionsThread) : Runnable {
    override fun run() {
        val fragment = sortThread.fragment
        when {
            fragment.mbExited -> Unit
            !fragment.isAttachedToActivity() -> Unit
            else -> {
                fragment.mActivity.closeContextMenu()

                val fragment1 = sortThread.fragment
                fragment1.listAdapter?.let { adapter ->
                    adapter.setModel(fragment1.noteListAdapter)
                    fragment1.getNoteCount()
                }
            }
        }
    }
}
