/*
 * Swallows the Throwable it receives; nothing is reported or rethrown.
 */
package com.obnevio.velvitra.request

internal object NoOpErrorConsumerA : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
