package com.evernote.messaging.notesoverview.filter

import r.a.k0.j_2

/**
 * Every click maps to the single ViewAllEvent object.
 */
internal object ViewAllClickMapper : j_2<Unit, SharedWithMeFilterEvent> {
    override fun apply(t: Unit): SharedWithMeFilterEvent {
        return SharedWithMeFilterEvent.ViewAllEvent
    }
}
