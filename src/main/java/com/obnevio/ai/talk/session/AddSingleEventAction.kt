/*
 * Wraps one event in a list and adds it, allowing same-cell merging.
 */
package com.obnevio.ai.talk.session

internal class AddSingleEventAction(val event: Event) : (SessionListener) -> Unit {
    override fun invoke(p1: SessionListener) {
        p1.addEvents(listOf(event), true)
    }
}
