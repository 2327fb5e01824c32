/*
 * Accepts a throwable and does nothing, so errors pass without logging.
 */
package com.obnevio.velvitra.request

internal object NoOpErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        // NoOp - 只执行, 不消费
    }
}
