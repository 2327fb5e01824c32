/*
 * Passes each consumed value to the wrapped function and discards the result; every branch,
 * including the else for kinds outside 0 to 5, runs the same call, so kind has no effect on
 * behaviour.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer
import app.functional.UnaryFunction

class FunctionConsumer(@JvmField val function: UnaryFunction<Any?, Any?>,  @JvmField val kind: Int): Consumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                (function(value))
            }
            1 -> {
                (function(value))
            }
            2 -> {
                (function(value))
            }
            3 -> {
                (function(value))
            }
            4 -> {
                (function(value))
            }
            5 -> {
                (function(value))
            }
            else -> {
                (function(value))
            }
        }
    }
}
