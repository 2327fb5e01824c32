/*
 * Receives attachment events: an event name, the attachment and a point.
 */
package app.talrolin

import com.evernote.note.composer.Attachment

interface AttachmentListener {
    fun onAttachment(event: String, attachment: Attachment, point: List<Double>)
}
