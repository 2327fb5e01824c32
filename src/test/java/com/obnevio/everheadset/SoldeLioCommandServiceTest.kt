package com.obnevio.everheadset

import android.app.Notification
import android.content.Intent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoldeLioCommandServiceTest {

    @Test
    fun theDisconnectCommandMarksTheHeadsetDisconnectedAndALogoutStopsTheService() {
        val app = RuntimeEnvironment.getApplication()
        SoldeLioManager.getInstance().setState(2)

        // the intent sendCommand builds for CMD_DISCONNECT
        val intent = Intent(app, SoldeLioCommandService::class.java).putExtra("type", 1).putExtra("command", SoldeLioCommandService.SoldeLioServiceCmd.CMD_DISCONNECT)
        val service = Robolectric.buildService(SoldeLioCommandService::class.java, intent).create().startCommand(0, 1).get()

        assertEquals(4, SoldeLioManager.getInstance().state.getValue())
        assertEquals(app.getString(R.string.recording_in_progress),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertFalse(shadowOf(service).isStoppedBySelf)
        app.sendBroadcast(Intent("com.obnevio.action.LOGOUT_DONE.V2"))
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
