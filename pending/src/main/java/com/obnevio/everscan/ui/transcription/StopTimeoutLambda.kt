package com.obnevio.everscan.ui.transcription

import android.util.Log
import logging3.b_2

internal class StopTimeoutLambda(
    private val fragment: TranscriptionRealTimeFragment,
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        // Clears the stop request even when the fragment is already destroyed.
        fragment.setStopRequested(false)
        if (b_2.a(Log.DEBUG, null)) {
            b_2.d(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent stop timeOut")
        }
        if (fragment.isDestroyedFlag) {
            return
        }
        fragment.stopRecording()
    }
}
