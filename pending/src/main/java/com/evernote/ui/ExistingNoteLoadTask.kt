/*
 * Loads an existing note for editing in two stages. doInBackground takes the draft lock, builds
 * either a draft or a note object, and returns whether editing can go on. onReady sets up the
 * editor: notes without rich text go to web-view style editing, while rich-text notes in a
 * RichTextComposerCe switch editors and finish in ExistingNoteRichTextCallback.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

class ExistingNoteLoadTask(/* package */val fragment: NewNoteFragment) : InitCallback() {
    @Throws(Exception::class)
    override fun doInBackground(): Any? {
        if (fragment.openState.resetAcquireCount) {
            fragment.acquireCount = 0
        }

        // A failed lock throws. A true checkNotebookSync returns false early and skips creating
        // any object.
        if (!fragment.saveDraftIfUnlocked()) {
            throw Exception("Failed to acquire draft lock on guid:" + fragment.keyguardReceiver)
        } else if (fragment.checkNotebookSync()) {
            return false
        }

        val isPending = fragment.hasPendingWork()
        NewNoteFragment.LOG.debug("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()" + isPending + " loaded:" + fragment.hasDraftPending, null)
        if (isPending) {
            fragment.createDraftObject(false)
        } else {
            fragment.createNoteObject2()
        }

        // True only when a note object exists and both checks pass; each later check is skipped
        // once an earlier one fails.
        return fragment.mNote != null && fragment.refreshPermissions(true) && fragment.ensureNotebook()
    }

    override fun onReady() {
        NewNoteFragment.LOG.debug("****** Note object for editing created::SRT=" + fragment.mNote.supportsRichText(), null)
        // Notes without rich text return here, so onNoteReady and the editPane refresh never run
        // for them.
        if (!fragment.mNote.supportsRichText()) {
            fragment.setNoteIsLoaded2()
            fragment.startWebViewStyleEditing2(true)
            return
        }

        fragment.onNoteReady()
        fragment.editPane.refresh()
        if (fragment.composer is RichTextComposerCe) {
            //this is a note in rich-text
            val note = fragment.mNote
            val content = note.getContent()
            fragment.composer.switchEditor(content.getBody(), ExistingNoteRichTextCallback(this))
        }
    }
}
