/*
 * Prepares an existing note for editing. call() does the blocking setup: it takes the draft lock,
 * may stop if the note gets locked, and builds either a draft or a note object. Its result is true
 * only if the attachment manager exists, permissions refresh and the note session is prepared.
 * onReady() picks the editor: the web view when the attachment manager is not SRT, or else the
 * rich-text composer. For the composer, content is filled in only inside its ready callback.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import app.sync.SyncUtils

class ExistingNoteInitTask(private val fragment: NewNoteFragment) : NewNoteFragment.InitTask() {

    override fun onReady() {
        NewNoteFragment.LOG.debug("****** Note object for editing created::SRT=" + fragment.attachmentManager.isSrt(), null)

        // When isSrt() is false, the note is marked loaded and the web view editor is used, so the
        // header and loading view below are skipped.
        if (!fragment.attachmentManager.isSrt()) {
            fragment.setNoteIsLoaded2()
            fragment.startWebViewEditing(true)
        } else {
            fragment.initNoteHeaderView()
            fragment.loadingView.show()

            if (fragment.composer is RichTextComposerCe) {
                val contentClass = fragment.attachmentManager.contentClass()
                // switchEditor receives the note for the current content class. Draft resources
                // are loaded only once the callback reports the editor ready.
                fragment.composer.switchEditor(fragment.getCeNote(contentClass), object : RichTextComposer.ReadyCallback {
                    override fun onReady() {
                        try {
                            val attachments = fragment.attachmentManager.draftResources
                            NewNoteFragment.LOG.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote", null)
                            fragment.setRichTextFromNote(fragment.getAttachments(attachments), true)
                            val composer: RichTextComposer? = fragment.composer
                            if (composer is RichTextComposerCe) {
                                // The camera insert is scheduled only after the rich text has been
                                // set from the note.
                                composer.scheduleCameraInsert()
                            }
                        } catch (e: Exception) {
                            // A load failure is not passed on. The exception text is put into the
                            // editor as its content.
                            NewNoteFragment.LOG.error("Couldn't load note", e)
                            fragment.setRichText(e.toString())
                        }
                    }
                })
            }
        }
    }

    @Throws(Exception::class)
    override fun call(): Any? {
        // While state is being restored, actionDepth is reset to 0 before the rest of the setup.
        if (fragment.restoreState.isRestoring) {
            fragment.actionDepth = 0
        }

        // Acquire lock on draft guid
        if (!fragment.tryWithDraftLock()) {
            // Throwing here means no draft or note object is created without the lock.
            throw Exception("Failed to acquire draft lock on guid:" + fragment.getNoteGuid2())
        }

        if (fragment.lockNoteIfNeeded()) {
            // A locked note ends setup early with false, before any draft or note object is built.
            return false
        }
        // Pending work selects a draft object. Otherwise a plain note object is created.
        val shouldCreateDraft: Boolean = fragment.hasPendingWork()
        SyncUtils.logAppended(
            StringBuilder()
                .append("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()")
                .append(shouldCreateDraft).append(" loaded:"), fragment.isNoteLoaded, NewNoteFragment.LOG, null
        )

        if (shouldCreateDraft) {
            fragment.createDraftObject(false)
        } else {
            fragment.createNoteObject2()
        }

        // && short-circuits, so refreshPermissions runs only when attachmentManager is non-null,
        // and prepareNoteSession runs only when permissions refreshed.
        return (fragment.attachmentManager != null
                && fragment.refreshPermissions(true)
                && fragment.prepareNoteSession())
    }
}
