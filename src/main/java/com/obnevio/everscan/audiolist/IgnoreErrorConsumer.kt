/*
 * Error consumer that casts its input to Throwable and then drops it.
 */
package com.obnevio.everscan.audiolist

internal object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val throwable = it as Throwable
    }
}
