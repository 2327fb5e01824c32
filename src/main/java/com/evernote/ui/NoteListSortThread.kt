/*
 * Worker-thread step of message 2. Holding fragment.lock, it sets listPosition to 0, loads a new
 * helper and posts it to NoteListSortHelperRunnable.
 */
package com.evernote.ui

internal class NoteListSortThread(private val handler: NoteListHandler) : Runnable {
    val fragment: NoteListFragment
        get() = handler.fragment

    override fun run() {
        synchronized(handler.fragment.lock) {
            val fragment = handler.fragment
            if (fragment.mbExited) {
                return
            }
            fragment.listPosition = 0
            val cursor = fragment.getNoteListHelper(true)
            fragment.uiHandler.post(NoteListSortHelperRunnable(this, cursor))
        }
    }
}
