/*
 * Logs a ConvertRteEvent at debug level and calls startEditingFromDraft on the host fragment; a
 * null fragment skips the call.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteEvent
import logging3.Timber as AppLogger

class ConvertRteEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ConvertRteEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "convertRTE startConvertRteForCollectorImport ")
        }
        // No fragment subtype is checked here, so any non-null host gets the call.
        context.fragment?.startEditingFromDraft()
    }
}
