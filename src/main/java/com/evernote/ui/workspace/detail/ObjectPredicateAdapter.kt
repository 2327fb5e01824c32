/*
 * Adapts a Kotlin boolean lambda to RxJava's Predicate and returns its result for each value.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Predicate

class ObjectPredicateAdapter(private val func: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(t: Any?): Boolean = func(t)
}
