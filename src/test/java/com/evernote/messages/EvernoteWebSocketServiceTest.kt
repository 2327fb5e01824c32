package com.evernote.messages

import android.app.Service
import android.content.Intent
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EvernoteWebSocketServiceTest {

    @Test
    fun withoutPlayServicesThePushServiceAsksToBeKeptRunning() {
        val app = RuntimeEnvironment.getApplication()
        signIn()
        // startForAccounts starts the service with this intent when the device has no Play Services (as here)
        val intent = Intent(app, EvernoteWebSocketService::class.java)
        val service = Robolectric.buildService(EvernoteWebSocketService::class.java, intent).create().get()

        // GCM would answer START_NOT_STICKY; the WebSocket fallback must be restarted by the system
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1))
    }
}
