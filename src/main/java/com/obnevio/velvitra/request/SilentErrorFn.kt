/*
 * Accepts a throwable and drops it without logging or forwarding it.
 */
package com.obnevio.velvitra.request

internal object SilentErrorFn : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        // Silent - 不执行打印
    }
}
