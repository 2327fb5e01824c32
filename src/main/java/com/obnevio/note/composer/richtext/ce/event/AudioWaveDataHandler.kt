/*
 * Answers a GetAudioWaveDataEvent by finding the note's audio resource through the command
 * dispatcher, keyed by the note GUID and the event's hash and reference. It then queues a waveform
 * load of the event's count on the audio data manager.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import logging3.Timber as Logger

class AudioWaveDataHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is GetAudioWaveDataEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is GetAudioWaveDataEvent) {
            return
        }
        val guid = context.fragment?.getNoteGuid()
        if (guid == null) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "note guid is null.")
            }
            return
        }
        context.commandDispatcher?.queryResources(guid,
            ceEvent.hash,
            ceEvent.reference,
            true
        ) { resource ->
            val attachment = resource.firstOrNull()
            // Only the first returned resource is used; an empty result logs at level 5 and queues
            // nothing.
            if (attachment == null) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "attachment is not loaded yet.")
                }
                return@queryResources
            }
            context.audioDataManager.enqueueWaveLoad(ceEvent.count, attachment)
        }
    }
}
