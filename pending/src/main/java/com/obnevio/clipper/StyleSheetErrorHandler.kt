package com.obnevio.clipper

import logging.Logger

internal class StyleSheetErrorHandler(private val processor: StyleSheetProcessor) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.logIfLoggable(6, null, error, null)
        processor.finishProcessing(error = true)
    }
}
