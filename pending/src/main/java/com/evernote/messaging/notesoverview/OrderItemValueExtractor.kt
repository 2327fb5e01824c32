package com.evernote.messaging.notesoverview

import r.a.k0.j_2

/**
 * Maps each state item to its value, which may be null.
 */
internal object OrderItemValueExtractor : j_2<NotesOverviewState.StateItem, Any?> {
    override fun apply(t: NotesOverviewState.StateItem) = t.value()
}
