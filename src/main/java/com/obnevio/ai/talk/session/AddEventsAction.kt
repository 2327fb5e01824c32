/*
 * Appends a fixed event list to a listener, allowing same-cell merging.
 */
package com.obnevio.ai.talk.session

internal class AddEventsAction(val events: List<Event>) : (SessionListener) -> Unit {
    override fun invoke(p1: SessionListener) {
        p1.addEvents(events, true)
    }

}
