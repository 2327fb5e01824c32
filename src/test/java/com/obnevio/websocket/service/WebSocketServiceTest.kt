package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationManager
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebSocketServiceTest {

    @Test
    fun aReceivedInvitationMessageRaisesASystemNotification() {
        val app = RuntimeEnvironment.getApplication()
        // MainActivity binds the service, which creates it (nobody signed in: no socket is opened)
        val service = Robolectric.buildService(WebSocketService::class.java).create().get()
        val message = WebSocketReceiveBean().apply {
            type = "5"; id = "msg-1"
            data.title = "Team space"; data.content = "Ann invited you to a space"
        }

        // the socket listener's onMessage hands each parsed message to the dispatch
        WebSocketService.dispatchReceivedMessage(service, message)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Team space", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ann invited you to a space", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
