/*
 * Adapts a Kotlin function to an RxJava Consumer so it can be passed where Rx expects one; the
 * function's return value is discarded.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Consumer

class ActionConsumer constructor(@JvmField val function: (Any?) -> Any?, @JvmField val action: Int) : Consumer<Any?> {

    override fun accept(value: Any?) {
        // Every action value, listed or not, invokes function with the same value, so action does
        // not change the outcome.
        when (action) {
            0 -> function.invoke(value)
            1 -> function.invoke(value)
            2 -> function.invoke(value)
            3 -> function.invoke(value)
            4 -> function.invoke(value)
            5 -> function.invoke(value)
            6 -> function.invoke(value)
            7 -> function.invoke(value)
            8 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }

}
