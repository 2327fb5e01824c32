/*
 * Logs the module of a ContentChangedCeEvent at debug level, then posts a ContentChangedRunnable
 * to the context's handler, so the composer update runs later on that handler's thread rather than
 * inside this call.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import logging3.Timber as AppLogger

class ContentChangedCeEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ContentChangedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {

        if (ceEvent is ContentChangedCeEvent) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "ContentChangedCeEventHandler contentChanged params is: ${ceEvent.module}")
            }

            // With no handler in the context, the event is dropped silently.
            context.handler?.post(ContentChangedRunnable(context, ceEvent))
        }
    }
}
