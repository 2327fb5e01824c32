/*
 * Swallows the Throwable, which may be null; nothing is reported or rethrown.
 */
package com.obnevio.velvitra.request

internal object NoOpErrorConsumerC : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
    }
}
