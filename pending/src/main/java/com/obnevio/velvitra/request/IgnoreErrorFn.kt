package com.obnevio.velvitra.request

/**
 * The throwable is dropped and never passed to any callback.
 */
internal object IgnoreErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        val logger = RequestErrorLogger
    }
}
