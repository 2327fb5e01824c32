package com.evernote.android.ce

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/**
 * Adapts one Kotlin function to both Consumer and Predicate; kind never changes behaviour.
 */
class FunctionWrapper(val function: (Any?) -> Any?, val kind: Int) : Consumer<Any?>, Predicate<Any?> {

    // Every kind forwards the value to the wrapped function.
    override fun accept(t: Any?) {
        when(kind) {
            0 -> function.invoke(t)
            1 -> function.invoke(t)
            2 -> function.invoke(t)
            3 -> function.invoke(t)
            4 -> function.invoke(t)
            5 -> function.invoke(t)
            6 -> function.invoke(t)
            7 -> function.invoke(t)
            8 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }

    /**
     * The function must return a non-null Boolean here, or the cast throws.
     */
    override fun test(it: Any?): Boolean {
        when(kind) {
            0 -> return function.invoke(it) as Boolean
            1 -> return function.invoke(it) as Boolean
            else -> return function.invoke(it) as Boolean
        }
    }
}
