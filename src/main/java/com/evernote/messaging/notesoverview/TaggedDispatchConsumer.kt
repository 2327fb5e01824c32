/*
 * Lets one RxJava Consumer, imported here as StringConsumer, serve either as a pass-through to a
 * UnaryFunction or as a bridge to an androidx Consumer of String. Kinds 0 to 12 apply target as a
 * function to the value and ignore the result; any other kind forwards the value as a String.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer as StringConsumer
import app.functional.UnaryFunction

class TaggedDispatchConsumer(@JvmField val target: Any?, @JvmField val kind: Int): StringConsumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            1 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            2 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            3 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            4 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            5 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            6 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            7 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            8 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            9 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            10 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            11 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            12 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }

            else -> {
                // target is cast to a nullable androidx Consumer, so a null target makes the call
                // a no-op, while a non-null value that is not a String throws ClassCastException.
                @Suppress("UNCHECKED_CAST")
                (target as androidx.core.util.Consumer<String?>?)?.accept(value as String?)
            }
        }
    }
}
