package com.evernote.client.sync

import js.f_2

/**
 * Wraps a Kotlin lambda so it can be passed where an f_2 is expected.
 */
class FunctionConsumer<T>(val function: (t: T) -> Unit) : f_2<T> {
    override fun accept(t: T) = function(t)
}
