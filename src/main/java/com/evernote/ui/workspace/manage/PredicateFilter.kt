/*
 * Adapts an untyped lambda to an RxJava Predicate. A null or non-Boolean result makes the cast
 * throw.
 */
package com.evernote.ui.workspace.manage

import io.reactivex.functions.Predicate

class PredicateFilter(@JvmField val predicate: (Any?) -> Any?) : Predicate<Any?> {
    override fun test(it: Any?): Boolean = predicate.invoke(it) as Boolean
}
