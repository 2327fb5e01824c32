/*
 * Worker-thread step of message 9. If the fragment is live and already has a helper, it loads a
 * new one and posts it to NoteListReloadPostRunnable.
 */
package com.evernote.ui

internal class NoteListReloadRunnable(val fragment: NoteListFragment, val headerRestored: Boolean) : Runnable {

    override fun run() {
        val noteListFragment = fragment
        if (!noteListFragment.mbExited && noteListFragment.noteListAdapter != null) {
            val noteFetchHelper = noteListFragment.createEntityHelper(false, true)
            noteListFragment.uiHandler.post(NoteListReloadPostRunnable(this, noteFetchHelper))
        }
    }
}
