/*
 * Starts transcription of an audio attachment from the attachment menu. The singleton handler is
 * passed to MenuOption and receives the fragment, command dispatcher, editor event and tracking
 * callback. It ignores the dispatcher and the callback, and it acts only when every guard holds.
 */
package com.obnevio.peltelio.note.dialogs

import app.note.cursor.AttachmentState
import app.speech.AudioType
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypeResolver
import com.obnevio.R
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

object AudioTranscribeAction : MenuOption(
    R.string.audio_transcribe,
    AudioTranscribeHandler
) {
    private object AudioTranscribeHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            // The `== true` test also rules out a null fragment, so the later calls can use
            // fragment directly. An attachment whose state is not the loaded name is left alone.
            if (event is OpenAttachmentMenuEvent &&
                fragment?.isAttachedToActivity == true &&
                MimeTypeResolver.isAudio(event.mime) &&
                event.state == AttachmentState.loaded.name
            ) {
                // A new controller is built on each call and tagged with the super-note audio type
                // value.
                NoteTranscribeController(
                    fragment,
                    AudioType.AUDIO_SUPER_NOTE.value
                ).transcribeAudio(fragment.getNoteGuid(), fragment.attachmentManager, event.hash)
            }
        }
    }
}
