/*
 * Main-thread end of a reminder reload. If the fragment is still live and has a helper, it merges
 * the loaded helper in, redraws and recounts, and calls refreshForAccountChange when
 * headerRestored is set. Otherwise the loaded helper is reset.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor

internal class NoteListReloadPostRunnable(private val noteListReloadRunnable: NoteListReloadRunnable, private val mEntityHelper: NoteListCursor?) : Runnable {
    override fun run() {
        val fragment = noteListReloadRunnable.fragment
        if (!(fragment.mbExited || !fragment.isAttachedToActivity() || fragment.noteListAdapter == null)) {
            fragment.noteListAdapter!!.mergeFrom(this.mEntityHelper)
            fragment.listAdapter!!.notifyDataSetChanged()
            fragment.getNoteCount()
            if (noteListReloadRunnable.headerRestored) {
                fragment.refreshForAccountChange()
            }
        } else if (mEntityHelper != null) {
            mEntityHelper.reset()
        }
    }
}
