package com.obnevio.everscan.ui.transcription.sync

/**
 * 上报 timer error
 */
object ReportErrorAction : (Throwable) -> Unit {
    /**
     * Error handler for the timer stream. It passes the throwable on unchanged.
     */
    override fun invoke(throwable: Throwable) {
        com.google.firebase.d_2.e(throwable)
    }
}
