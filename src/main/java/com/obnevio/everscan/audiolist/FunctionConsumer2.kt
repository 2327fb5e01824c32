package com.obnevio.everscan.audiolist

import io.reactivex.functions.Consumer

/**
 * Lets a Kotlin lambda be passed where Consumer is expected. Each item goes to the action unchanged.
 */
class FunctionConsumer2<T>(val  action: (T) -> Unit): Consumer<T> {

    override fun accept(charSequence: T) {
        action.invoke(charSequence)
    }
}
