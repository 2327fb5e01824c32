/*
 * Background init task that waits for the note to be ready, makes sure a draft exists, then runs
 * the optional callback from onReady.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment

internal class BackgroundSaveTask(private val noteFragment: CeNoteFragment, private val onFinished: Runnable?) : NewNoteFragment.InitTask(noteFragment) {
    override fun onReady() {
        onFinished?.run()
    }

    @Throws(Exception::class)
    override fun call(): Boolean {
        noteFragment.waitForNoteReady()
        // Checking and creating the draft under draftLock means two callers holding this lock
        // cannot both create one.
        synchronized(noteFragment.draftLock) {
            if (noteFragment.draft == null) {
                noteFragment.createDraftObject(false)
            }
            return true
        }
    }
}
