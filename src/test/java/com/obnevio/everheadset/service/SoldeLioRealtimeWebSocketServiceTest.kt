package com.obnevio.everheadset.service

import android.content.Intent
import app.speech.RecognitionType
import com.evernote.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SoldeLioRealtimeWebSocketServiceTest {

    @Test
    fun aHostThatKeepsDroppingTheSocketIsRetriedAtMostTenTimes() {
        // the account's speech host accepts each connection and drops it at once
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val accepted = AtomicInteger()
        Thread { runCatching { while (true) { server.accept().close(); accepted.incrementAndGet() } } }.apply { isDaemon = true }.start()
        val account = signIn()
        account.accountInfo.setServiceHost("127.0.0.1:${server.localPort}", true)

        // SoldeLioService binds the service with these extras and starts the socket from its connection
        val intent = Intent(RuntimeEnvironment.getApplication(), SoldeLioRealtimeWebSocketService::class.java)
            .putExtra("extra_biz_type", RecognitionType.PEN.value).putExtra("extra_uuid_string", "session-1")
        val controller = Robolectric.buildService(SoldeLioRealtimeWebSocketService::class.java, intent).create()
        val binder = controller.get().onBind(intent) as SoldeLioRealtimeWebSocketService.LocalBinder
        binder.service.state = "AA:BB:CC:DD:EE:FF"
        binder.service.reconnectIfLoggedIn()
        val deadline = System.currentTimeMillis() + 5000
        while (accepted.get() <= 30 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        controller.destroy()
        server.close()

        // the first connection and up to 11 retries (maxRetryTime 10), each at most two TLS attempts
        assertTrue("connections: ${accepted.get()}", accepted.get() <= 24)
    }
}
