/*
 * Drops each Throwable without logging or rethrowing it.
 */
package com.obnevio.velvitra.request

internal object IgnoreErrorConsumer : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
    }
}
