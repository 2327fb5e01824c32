/*
 * Adds a loading placeholder, tagged with the responder's session id, as a new cell.
 */
package com.obnevio.ai.talk.session

internal class AddLoadingEventAction(val eventId: String, val session: SSEMessageResponder) :
    (SessionListener) -> Unit {
    override fun invoke(p1: SessionListener) {
        p1.addEvents(listOf(LoadingEvent(id = eventId, sessionId = session.event.sessionId)))
    }
}
