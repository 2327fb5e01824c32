/*
 * Turns a ConvertRteFinishedEvent into a ConvertRteResult and passes it to the host, only when the
 * host is a PelteLioFragment; other hosts ignore the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.obnevio.peltelio.note.PelteLioFragment
import logging3.Timber as AppLogger

class ConvertRteFinishedEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ConvertRteFinishedEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (context.fragment is PelteLioFragment && ceEvent is ConvertRteFinishedEvent) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "ConvertRTE【ConvertRteFinishedEventHandler】【handle】: $ceEvent")
            }
            val event = ceEvent
            // The event code is matched against the enum entries: 101 gives SUCCESS and 102 gives
            // FAILED, while any other code passes null to onConvertEvent.
            context.fragment?.onConvertEvent(ConvertRteResult.values().firstOrNull { it.code == event.code })
        }
    }
}
