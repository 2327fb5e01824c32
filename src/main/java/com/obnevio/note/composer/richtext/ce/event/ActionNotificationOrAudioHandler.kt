/*
 * Handles one of two editor event kinds, chosen by the mode given at construction. Mode 0 posts
 * action notification requests to the context's handler as a task. Every other mode starts audio
 * recording on a PelteLioFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartRecordAudioEvent
import com.obnevio.peltelio.note.PelteLioFragment

class ActionNotificationOrAudioHandler(private val mode: Int) : CeEventHandler {

    /**
     * Any mode other than 0 takes the audio branch, so modes 1 and 7 behave the same.
     */
    override fun accepts(ceEvent: CeEvent): Boolean = when (mode) {
        0 -> ceEvent is ActionNotificationRequest
        else -> ceEvent is StartRecordAudioEvent
    }
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (mode) {
            0 -> { // ActionNotification
                // Unlike the audio branch, this branch does not require a PelteLioFragment.
                if (ceEvent is ActionNotificationRequest) {
                    val handler: Handler? = context.handler
                    // The task runs later on the handler's thread; with no handler the request is
                    // dropped.
                    handler?.post(ActionNotificationTask(context, ceEvent))
                }
            }

            else -> {
                if (ceEvent is StartRecordAudioEvent && context.fragment is PelteLioFragment) {
                    (context.fragment as PelteLioFragment).startAudioRecording()
                }
            }
        }
    }
}
