/*
 * The same lambda-to-BiFunction adapter with a nullable Boolean cast, but apply declares no
 * Exception to Java callers.
 */
package com.evernote.task.ui.presenter

import io.reactivex.functions.BiFunction

class PairBooleanFunction(
    val combiner: (Any?, Any?) -> Any?,
) : BiFunction<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any?, second: Any?): Boolean? {
        return combiner.invoke(first, second) as Boolean?
    }
}
