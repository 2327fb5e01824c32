/*
 * Forwards every audio buffer from the recorder to PenAudioSender.enqueuePcm, logging its size
 * first when debug logging is on; the fragment hands this object to AudioRecorder as its data
 * callback.
 */
package com.obnevio.calrazo.ui

import android.util.Log
import com.obnevio.everscan.ui.transcription.sync.PenAudioSender
import logging3.Timber as AppLog

internal object AudioDataHandler : (ByteArray) -> Unit {
    override fun invoke(audioDataBuffer: ByteArray) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(
                Log.DEBUG, null, null,
                "[EVER_PIN] - " + "receive audio data size:" + audioDataBuffer.size + " "
            )
        }
        PenAudioSender.enqueuePcm(audioDataBuffer)
    }

}
