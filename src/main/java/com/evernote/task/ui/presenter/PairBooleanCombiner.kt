/*
 * Wraps a two-argument lambda as an RxJava BiFunction and casts its result to a nullable Boolean;
 * any other type throws ClassCastException.
 */
package com.evernote.task.ui.presenter

import io.reactivex.functions.BiFunction

class PairBooleanCombiner(
    val combiner: (Any?, Any?) -> Any?,
) : BiFunction<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(first: Any?, second: Any?): Boolean? {
        return combiner.invoke(first, second) as Boolean?
    }
}
