/*
 * Connects the recording view model to the real-time WebSocket service. Once bound, the service's
 * binder is stored as the transcription session, and transcription starts at once for the view
 * model's uuid.
 */
package com.obnevio.record.ui

import android.content.ComponentName
import android.os.IBinder
import app.speech.LanguageCode
import app.speech.RecognitionType
import app.service.binding.EmptyServiceConnection
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import logging3.Timber as Logger

/**
 *
 * description RealTimeWebSocketService 服务连接
 */
class WebSocketServiceConnection(private val recordingViewModel: RecordingViewModel) :
    EmptyServiceConnection() {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        super.onServiceConnected(name, service)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RecordingViewModel WebSocket服务连接成功")
        }
        // Assumes the bound service returns its LocalBinder; any other binder type throws
        // ClassCastException.
        recordingViewModel.transcribeSession = (service as RealTimeWebSocketService.LocalBinder)
        // 连接成功后设置参数
        recordingViewModel.transcribeSession?.apply {
            val langCode = LanguageCode.ZH.value
            startTranscription(
                macId = "",
                languageEn = langCode,
                bizType = RecognitionType.AUDIO_TRANSCRIPTION.value,
                noteGuid = recordingViewModel.uuid,
                audio = 1
            )
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RecordingViewModel 设置WebSocket参数，guid=${recordingViewModel.uuid}")
        }
    }
}
