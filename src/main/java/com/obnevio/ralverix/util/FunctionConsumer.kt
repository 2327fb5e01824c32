/*
 * Adapts a Kotlin lambda into an RxJava Consumer for subscribe.
 */
package com.obnevio.ralverix.util

import io.reactivex.functions.Consumer

class FunctionConsumer<T>(val function: (T) -> Unit) : Consumer<T> {

    override fun accept(t: T & Any) {
        function.invoke(t)
    }

}
