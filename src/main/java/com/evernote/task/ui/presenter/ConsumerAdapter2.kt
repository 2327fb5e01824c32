/*
 * Lets an RxJava Consumer call an app-level single-argument function, and the kind field is stored
 * alongside it.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.functions.Consumer

class ConsumerAdapter2(
    val consumer: UnaryFunction<*, Unit>,
    val kind: Int
) : Consumer<Any?> {

    override fun accept(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            1 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            2 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            3 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            4 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            5 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            6 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            7 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            8 -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
            else -> (consumer as UnaryFunction<Any?, Unit>).invoke(t)
        }
    }
}
