/*
 * Wraps a UnaryFunction as an RxJava Function. Kind 0 delegates to
 * SnackbarActionNotificationFactory.applyMapper, while kinds 1, 2 and every other value invoke
 * action on the input and cast its result to SharedWithMeFilterEvent.Result?, StreamSource? or
 * String? respectively.
 */
package com.evernote.android.ce.event

import app.functional.UnaryFunction
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterEvent
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import io.reactivex.functions.Function
import streams.StreamSource

class ActionMapper(
    val action: UnaryFunction,
    val kind: Int
) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return when(kind) {
            0 -> SnackbarActionNotificationFactory.applyMapper(action, t)
            1 -> SharedWithMeFilterFragment.defaultFilterType.let {
                action(t) as SharedWithMeFilterEvent.Result?
            }
            // A result of the wrong type throws ClassCastException here instead of reaching the
            // subscriber.
            2 -> action(t) as StreamSource?
            else -> RalveRixNotebookDatabase.let {
                action(t) as String?
            }
        }
    }
}
