/*
 * Reloads the given AudioModel for each Int it receives. Any other type throws ClassCastException.
 */
package com.obnevio.everscan.audiolist

internal class ModelRefreshConsumer<T>(private val model: AudioModel) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val integer = it as Int
        model.reload()
    }
}
