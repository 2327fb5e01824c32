package com.obnevio.everscan.audiolist

import js.f_2

/**
 * Lets a Kotlin lambda be passed where f_2 is expected. Each item goes to the action unchanged.
 */
class FunctionConsumer2<T>(val  action: (T) -> Unit): f_2<T> {

    override fun accept(charSequence: T) {
        action.invoke(charSequence)
    }
}
