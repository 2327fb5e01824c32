/*
 * Maps each state item to the result of its value() call, which may be null.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object OrderItemValueExtractor : Function<NotesOverviewState.StateItem, Any?> {
    override fun apply(t: NotesOverviewState.StateItem) = t.value()
}
