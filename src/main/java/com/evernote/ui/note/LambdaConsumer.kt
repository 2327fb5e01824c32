/*
 * Adapts a Kotlin function to an RxJava Consumer; every type value, listed or falling to else,
 * passes the item unchanged to function.
 */
package com.evernote.ui.note

import io.reactivex.functions.Consumer

class LambdaConsumer(val function: (t: Any?) -> Unit, val type: Int): Consumer<Any?> {

    override fun accept(t: Any?) {
        when(type) {
            0, 1, 2, 3, 4 -> function.invoke(t)
            5 -> function.invoke(t)
            6 -> function.invoke(t)
            7 -> function.invoke(t)
            8 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }

}
