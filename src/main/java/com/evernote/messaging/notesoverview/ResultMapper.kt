/*
 * Wraps a Kotlin function as an RxJava Function and casts its result by kind: 0 to a sort order, 1
 * or 2 to a Single, 3 to Boolean, any other kind to Unit.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.Single as Single2
import io.reactivex.functions.Function

class ResultMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? = when (kind) {
        0 -> {
            function.invoke(t) as MessageAttachmentGroupOrder?
        }
        1 -> { function.invoke(t) as Single2<*>? }
        2 -> { function.invoke(t) as Single2<*>? }
        3 -> function.invoke(t) as Boolean?
        else -> function.invoke(t) as Unit?
    }
}
