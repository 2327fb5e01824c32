/*
 * Worker-thread step of message 3. It loads nothing: holding fragment.lock, it only posts
 * NoteListSortAdapterRunnable, and skips that if the fragment has exited.
 */
package com.evernote.ui

internal class NoteListViewOptionsThread(private val handler: NoteListHandler) : Runnable {
    val fragment: NoteListFragment
        get() = handler.fragment

    override fun run() {
        synchronized(handler.fragment.lock) {
            val fragment = handler.fragment
            if (fragment.mbExited) {
                return
            }
            fragment.uiHandler.post(NoteListSortAdapterRunnable(this))
        }
    }
}
