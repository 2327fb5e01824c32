/*
 * Chooses a block menu for an attachment from its MIME type and asks a PelteLioFragment to show
 * it, enabling the attachment item only when the event reports a loaded state. canHandle filters
 * by event type; handle checks the event type again and also requires the fragment type, and
 * otherwise does nothing.
 */
package app.ce.handler

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import app.note.cursor.AttachmentState as AttachmentLoadState
import com.evernote.util.MimeTypeResolver
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.block.Kind
import com.obnevio.peltelio.note.block.Options

/**
 *  Super Note Open Attachment Menu Handler
 */
class OpenAttachmentMenuHandler : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is OpenAttachmentMenuEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is OpenAttachmentMenuEvent && context.fragment is PelteLioFragment) {
            // The default kind is ATTACHMENT_IN_NOTE. Audio is tested first, so VIDEO is chosen
            // only for a MIME type that is not audio.
            var kind = Kind.ATTACHMENT_IN_NOTE
            if (MimeTypeResolver.isAudio(ceEvent.mime)) {
                kind = Kind.AUDIO
            } else if (MimeTypeResolver.isVideo(ceEvent.mime)) {
                kind = Kind.VIDEO
            }
            // The enabled flag is set on the option object inside kind.options before that same
            // list is passed to showBlockMenu.
            kind.options.find { it == Options.ATTACHMENT_ITEM }
                ?.apply { setEnabled(AttachmentLoadState.loaded.equalsName(ceEvent.state)) }
            (context.fragment as PelteLioFragment).showBlockMenu(kind.options, ceEvent)
        }
    }
}
