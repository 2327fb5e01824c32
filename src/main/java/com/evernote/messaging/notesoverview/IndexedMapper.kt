/*
 * Wraps a Kotlin function as an RxJava Function and casts its result by kind: 0 to a filter
 * change, 1 to a workspace type, 2 to a Single, any other kind to String.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.Single as Single2
import io.reactivex.functions.Function
import workspace.WorkspaceType

class IndexedMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? = when (kind) {
        0 -> { function.invoke(t) as SharedWithMeAction.ChangeFilterItem? }
        1 -> { function.invoke(t) as WorkspaceType? }
        2 -> { function.invoke(t) as Single2<*>? }
        else -> function.invoke(t) as String?
    }
}
