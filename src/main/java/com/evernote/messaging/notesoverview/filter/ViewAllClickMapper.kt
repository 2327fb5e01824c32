package com.evernote.messaging.notesoverview.filter

import io.reactivex.functions.Function

/**
 * Every click maps to the single ShowAllClick object.
 */
internal object ViewAllClickMapper : Function<Unit, SharedWithMeFilterEvent> {
    override fun apply(t: Unit): SharedWithMeFilterEvent {
        return SharedWithMeFilterEvent.ShowAllClick
    }
}
