/*
 * Wraps a one-argument function as an RxJava Consumer, calling it with each emitted value and
 * discarding the result.
 */
package com.evernote.notebook

import io.reactivex.functions.Consumer
import app.functional.UnaryFunction

class ConsumerAdapter: Consumer<Any?> {
    @JvmField
    val kind: Int
    @JvmField
    val function: UnaryFunction<Any?, Any?>

    /**
     * Arguments come function first, then kind, the reverse of the field order; kind accepts any
     * Int, since values other than 0 to 5 take the else branch.
     */
    constructor(function: UnaryFunction<Any?, Any?>, kind: Int) {
        this.kind = kind
        this.function = function
    }

    /**
     * Every kind invokes function exactly once with t.
     */
    final override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                function.invoke(t)
                return
            }
            1 -> function.invoke(t)
            2 -> function.invoke(t)
            3 -> function.invoke(t)
            4 -> function.invoke(t)
            5 -> function.invoke(t)
            else -> {
                function.invoke(t)
            }
        }
    }
}
