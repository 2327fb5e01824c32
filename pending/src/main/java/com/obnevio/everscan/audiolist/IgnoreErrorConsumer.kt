package com.obnevio.everscan.audiolist

internal object IgnoreErrorConsumer : r.a.k0.f_2<Any> {
    override fun accept(it: Any?) {
        // Errors are dropped. A non-Throwable value still throws ClassCastException.
        val throwable = it as Throwable
    }
}
