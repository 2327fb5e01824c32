/*
 * Finishes loading an existing rich-text note once the composer reports the editor is loaded. The
 * note's draft resources become an attachment map that is handed to setRichText. Any exception is
 * logged and its text becomes the rich-text content, so the editor shows the error.
 */
package com.evernote.ui

import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposer

class ExistingNoteRichTextCallback(private val task: ExistingNoteLoadTask) : RichTextComposer.OnLoadedListener {

    override fun onLoaded() {
        val resources: List<DraftResource>
        try {
            resources = task.fragment.mNote.getDraftResources()
            NewNoteFragment.LOG.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote", null)
            task.fragment.setRichText(task.fragment.buildAttachmentMap2(resources))
        } catch (e: Exception) {
            NewNoteFragment.LOG.error("Couldn't load note", e)
            task.fragment.setRichTextContent(e.toString())
        }

    }
}
