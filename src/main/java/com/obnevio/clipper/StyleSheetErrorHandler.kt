/*
 * Logs the throwable and ends the processor's run as failed, even while fetches are still pending.
 */
package com.obnevio.clipper

import logging3.Timber as Logger

internal class StyleSheetErrorHandler(private val processor: StyleSheetProcessor) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.log(6, null, error, null)
        processor.finishProcessing(error = true)
    }
}
