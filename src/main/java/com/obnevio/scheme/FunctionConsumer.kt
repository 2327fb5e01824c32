/*
 * Adapts a Kotlin lambda to an RxJava Consumer by calling it for each item.
 */
package com.obnevio.scheme

import io.reactivex.functions.Consumer

class FunctionConsumer<T>(@JvmField val function: (T) -> Unit) : Consumer<T> {
    override fun accept(bridgeEvent: T) {
        function(bridgeEvent)
    }
}
