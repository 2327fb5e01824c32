/*
 * Ignores the Boolean it receives; calling it does nothing at all.
 */
package com.obnevio.velvitra.request

internal object NoOpUpdateSuccessConsumer : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
    }
}
