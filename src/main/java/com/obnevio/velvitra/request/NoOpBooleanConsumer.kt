/*
 * Discards the Boolean result; invoking it has no effect at all.
 */
package com.obnevio.velvitra.request

internal object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
    }
}
