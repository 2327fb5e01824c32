package com.obnevio.everscan.ui.audio

import io.reactivex.functions.Consumer

/**
 * Consumer that ignores the values it receives.
 */
internal object NoOpConsumer : Consumer<Int> {
    /**
     * Each value is dropped, so this consumer has no effect of its own.
     */
    override fun accept(t: Int) {}
}
