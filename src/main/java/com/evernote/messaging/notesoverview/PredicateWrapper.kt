/*
 * Wraps a function as an RxJava Predicate, casting its result to Boolean.
 */
package com.evernote.messaging.notesoverview

class PredicateWrapper(
    val function: (Any?) -> Any?
) : io.reactivex.functions.Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (function(t) as Boolean)
    }
}
