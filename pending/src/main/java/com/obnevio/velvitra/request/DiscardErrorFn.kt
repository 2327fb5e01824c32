package com.obnevio.velvitra.request

/**
 * The throwable is neither rethrown nor passed to a callback.
 */
internal object DiscardErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        val logger = RequestErrorLogger
    }
}
