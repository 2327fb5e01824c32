/*
 * Waits until the note is ready, makes sure a draft object exists, and then runs an optional
 * callback once the task is ready.
 */
package com.evernote.ui.note

import com.evernote.ui.NewNoteFragment

internal class SaveTask(private val fragment: CeNoteFragment,
                        private val callback: Runnable?) : NewNoteFragment.InitTask(fragment) {

    override fun call(): Boolean {
        fragment.waitForNoteReady()

        // synchronize draft access
        synchronized(fragment.draftLock) {
            if (fragment.draft == null) {
                fragment.createDraftObject(false)
            }
            return java.lang.Boolean.TRUE
        }
    }

    override fun onReady() {
        callback?.run()
    }
}
