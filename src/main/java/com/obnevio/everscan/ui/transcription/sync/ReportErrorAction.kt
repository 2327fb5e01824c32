/*
 * Error consumer for the timer's interval stream that only logs the throwable.
 */
package com.obnevio.everscan.ui.transcription.sync

/**
 * 上报 timer error
 */
object ReportErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        logging3.Timber.e(throwable)
    }
}
