/*
 * Runs when a stop wait times out: it clears the fragment's stopRequested flag, then calls
 * stopRecording unless the fragment reports itself destroyed; the Long argument is ignored.
 */
package com.obnevio.everscan.ui.transcription

import android.util.Log
import logging3.Timber as b_2

internal class StopTimeoutLambda(
    private val fragment: TranscriptionRealTimeFragment,
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        fragment.stopRequested = false
        if (b_2.isLoggable(Log.DEBUG, null)) {
            b_2.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent stop timeOut")
        }
        if (fragment.isDestroyedFlag()) {
            return
        }
        fragment.stopRecording()
    }
}
