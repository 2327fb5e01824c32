/*
 * Records the tapped attachment on the fragment, then either views it or opens it; version-detail
 * and read-only notes record it but launch nothing.
 */
package com.evernote.ui.note

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.util.FileUtils2
import com.evernote.util.MimeTypeResolver

internal class AttachmentActionListener(private val noteFragment: CeNoteFragment) : NewNoteFragment.ComposerListener(noteFragment) {

    override fun onAttachmentClicked(attachment: Attachment, openByDefaultEnabled: Boolean): Boolean {
        noteFragment.attachment = attachment
        // The click is reported as handled (true) even when this guard skips every action.
        if (noteFragment !is VersionDetailFragment && !noteFragment.isReadOnlyNote) {
            val mime = attachment.mMime
            val flags = FileUtils2.flags

            val isImageMime: Boolean = ("image/jpeg" == mime
                    || "image/png" == mime
                    || "image/bmp" == mime
                    || "image/gif" == mime
                    || "image/x-ms-bmp" == mime)

            // Attachments of the five listed image types go to the viewer, passing
            // openByDefaultEnabled through.
            if (isImageMime) {
                noteFragment.viewAttachment(noteFragment.attachment, true, openByDefaultEnabled)
            } else if (!attachment.hasImageDimensions() && MimeTypeResolver.isEditable(null, noteFragment.attachment.mMime)) {
                noteFragment.openAttachment(noteFragment.attachment, openByDefaultEnabled)
            } else {
                // The fallback views the attachment with open-by-default forced off.
                noteFragment.viewAttachment(noteFragment.attachment, true, false)
            }
        }
        return true
    }
}
