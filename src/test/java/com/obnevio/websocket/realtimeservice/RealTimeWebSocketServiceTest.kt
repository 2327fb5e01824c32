package com.obnevio.websocket.realtimeservice

import android.content.ComponentName
import android.content.Intent
import app.speech.RecognitionType
import com.evernote.signIn
import com.obnevio.audiotranscribe.controller.RealTimeTranscribeServiceConnection
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RealTimeWebSocketServiceTest {

    @Test
    fun aTranscriptionSocketThatCannotConnectIsReportedDown() {
        val app = RuntimeEnvironment.getApplication()
        val account = signIn()
        // the account's service host refuses connections (nothing listens on port 1)
        account.accountInfo.setServiceHost("127.0.0.1:1", true)
        val statuses = CopyOnWriteArrayList<WebSocketConnectStatusBean>()
        val subscriber = object {
            @RxBusSubscribe
            fun onStatus(bean: WebSocketConnectStatusBean) { statuses.add(bean) }
        }
        RxBus.getDefault().register(subscriber)
        val controller = Robolectric.buildService(RealTimeWebSocketService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RealTimeWebSocketService::class.java),
            controller.get().onBind(Intent(app, RealTimeWebSocketService::class.java)))

        // the audio transcription screen binds the service; its connection starts the socket
        RealTimeWebSocketService.bindService(RecognitionType.AUDIO_TRANSCRIPTION.value, "uuid-1", app, RealTimeTranscribeServiceConnection())
        repeat(500) { if (statuses.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        RxBus.getDefault().unregister(subscriber)

        assertFalse(statuses.first().status)
        controller.destroy()
    }
}
