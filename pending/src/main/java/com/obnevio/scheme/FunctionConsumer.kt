package com.obnevio.scheme

import js.f_2

/**
 * Forwards every value given to accept straight to function.
 */
class FunctionConsumer<T>(@JvmField val function: (T) -> Unit) : f_2<T> {
    override fun accept(bridgeEvent: T) {
        function(bridgeEvent)
    }
}
