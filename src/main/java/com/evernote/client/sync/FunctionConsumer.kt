package com.evernote.client.sync

import io.reactivex.functions.Consumer

/**
 * Wraps a Kotlin lambda so it can be passed where an Consumer is expected.
 */
class FunctionConsumer<T>(val function: (t: T) -> Unit) : Consumer<T> {
    override fun accept(t: T) = function(t)
}
