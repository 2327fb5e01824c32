/*
 * Starts a real-time audio transcription session as soon as the web-socket service binds.
 */
package com.obnevio.audiotranscribe.controller

import android.content.ComponentName
import android.os.IBinder
import app.service.binding.EmptyServiceConnection
import app.speech.LanguageCode
import app.speech.RecognitionType
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService

class RealTimeRecordingServiceConnection : EmptyServiceConnection() {
    /**
     * The cast requires the service's LocalBinder. The session starts with an empty first
     * argument, the ZH language code and the audio-transcription type.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        super.onServiceConnected(name, service)
        (service as RealTimeWebSocketService.LocalBinder).startWithBizType(
            "",
            LanguageCode.ZH.value,
            RecognitionType.AUDIO_TRANSCRIPTION.value
        )
    }

}
