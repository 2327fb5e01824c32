/*
 * Opens a PDF attachment for markup from the attachment menu. The handler acts only for an
 * OpenAttachmentMenuEvent with a PDF mime, on a fragment attached to its activity. It then passes
 * the event to the fragment's rich text composer for editing. Dispatcher and track are unused;
 * tracking goes straight to Tracker.
 */
package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.MimeTypeResolver
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment
import logging3.Timber as AppLogger
import org.json.JSONObject

object MarkupPdfAction : MenuOption(
    R.string.markup_pdf,
    MarkupPdfHandler
) {
    private object MarkupPdfHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            // The `== true` check also proves fragment non-null, which allows
            // fragment.richTextComposer below without a safe call.
            if (event is OpenAttachmentMenuEvent && fragment?.isAttachedToActivity == true) {
                if (MimeTypeResolver.isPdf(event.mime)) {
                    // The tracking call sits inside runCatching, so it fires even when the
                    // composer is not a RichTextComposerCe or has no bridge. Those cases do
                    // nothing further.
                    runCatching {
                        Tracker.trackEvent("internal_android_click", "PelteLioFragment", "pdfEditMarkup", 0L)
                        val composerView = fragment.richTextComposer
                        if (composerView is RichTextComposerCe) {
                            if (composerView.bridge != null) {
                                // The edit reference is set before the attachment is opened. Gson
                                // turns the event into JSON, so the event's field names are what
                                // attachmentFromJson reads; the attachment found opens for editing
                                // (markup) under that reference.
                                composerView.setAttachmentEditRef(event.reference)
                                val str = Gson().toJson(event)
                                // If attachmentFromJson yields null, nothing opens, but the edit
                                // reference set above stays in place.
                                composerView.attachmentFromJson(JSONObject(str))?.let { composerView.onEditAttachment(it) }
                            }
                        }
                    }.onFailure {
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, null, "mark up pdf in super note error: $it")
                        }
                    }
                }
            }
        }
    }
}
