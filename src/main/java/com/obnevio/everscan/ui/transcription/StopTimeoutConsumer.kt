/*
 * Runs when the stop timeout fires. It clears the fragment's pending-stop flag and logs the
 * timeout, then stops recording only while the fragment is not destroyed.
 */
package com.obnevio.everscan.ui.transcription

import io.reactivex.functions.Consumer
import logging3.Timber as Logger

internal class StopTimeoutConsumer(private val fragment: TranscriptionRealTimeFragment) :
    Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(tick: Long) {
        // The flag is cleared first, so it is reset even when the fragment is already destroyed.
        fragment.stopRequested = false
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - receiveRecordingEvent stop timeOut")
        }
        if (!fragment.isDestroyedFlag()) {
            fragment.stopRecording()
        }
    }
}
