/*
 * Contract for editor-event handlers: CeEventRouter asks accepts to match an event, then calls
 * handle with the shared context.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import org.json.JSONException

interface CeEventHandler {

    fun accepts(ceEvent: CeEvent): Boolean

    /**
     * 处理Ce事件
     *
     * @param ceEvent Ce事件
     */
    @Throws(JSONException::class)
    fun handle(ceEvent: CeEvent, context: EventHandlerContext)
}
