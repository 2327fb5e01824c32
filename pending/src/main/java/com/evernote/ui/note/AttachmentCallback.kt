/*
 * Stores a newly added attachment on the fragment and then decides how to show it, either by
 * opening it outside or by viewing it inline.
 */
package com.evernote.ui.note

import com.evernote.note.composer.Attachment
import com.evernote.ui.NewNoteFragment
import com.evernote.util.MimeUtils

internal class AttachmentCallback(private val fragment: CeNoteFragment) : NewNoteFragment.ComposerCallbacks() {

    override fun onAttachmentAdded(attachment: Attachment): Boolean {
        fragment.attachment = attachment
        // Types that need an external viewer are opened this way before any other check. Inline
        // viewing also needs the attachment to be unrestricted and previewable; anything else
        // falls through to opening.
        if (MimeUtils.requiresExternalViewer(attachment.mimeType)) {
            fragment.openAttachment(fragment.attachment)
        } else if (!attachment.isRestricted() && MimeUtils.canPreviewInline(null, fragment.attachment.mimeType)) {
            fragment.viewAttachment(fragment.attachment)
        } else {
            fragment.openAttachment(fragment.attachment)
        }
        return true
    }
}
