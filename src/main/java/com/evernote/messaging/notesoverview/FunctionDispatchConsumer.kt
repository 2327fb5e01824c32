/*
 * Wraps a UnaryFunction as an RxJava Consumer, calling it on each value and dropping what it
 * returns. The kind given at construction is matched against 0 to 9 and else, but all eleven
 * branches make the same call, so any int kind behaves alike. Exceptions from the function
 * propagate out of accept.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer
import app.functional.UnaryFunction

class FunctionDispatchConsumer(@JvmField val function: UnaryFunction<Any?, Any?>,  @JvmField val kind: Int): Consumer<Any?> {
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
            6 -> {
                (function(value))
            }
            7 -> {
                (function(value))
            }
            8 -> {
                (function(value))
            }
            9 -> {
                (function(value))
            }

            else -> {
                (function(value))
            }
        }
    }
}
