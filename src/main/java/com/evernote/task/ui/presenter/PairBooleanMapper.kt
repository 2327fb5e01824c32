/*
 * Passes both inputs to the wrapped lambda and returns its result cast to Boolean, with null
 * allowed; any other type throws.
 */
package com.evernote.task.ui.presenter

import io.reactivex.functions.BiFunction

class PairBooleanMapper(
    val combiner: (Any?, Any?) -> Any?,
) : BiFunction<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(first: Any?, second: Any?): Boolean? {
        return combiner.invoke(first, second) as Boolean?
    }
}
