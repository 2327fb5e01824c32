package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SetupStatusReceiverTest {

    @Test
    fun aFailedPasswordSetupAsksForThePasswordAgainAndStopsListening() {
        val app = RuntimeEnvironment.getApplication()
        val receiver = Class.forName("com.evernote.ui.StandardDialogActivity\$SetupStatusReceiver")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as BroadcastReceiver
        // as StandardDialogActivity.savePassword registers it before queueing the setup job
        app.registerReceiver(receiver, IntentFilter("com.obnevio.action.SETUP_USER"))

        app.sendBroadcast(Intent("com.obnevio.action.SETUP_USER").putExtra("status", 0)
            .putExtra("errorCodes", arrayOf("invalidPassword")))
        ShadowLooper.idleMainLooper()

        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(StandardDialogActivity::class.java.name, prompt.component!!.className)
        assertEquals(5, prompt.getIntExtra(StandardDialogActivity.MESSAGE_TYPE, 0))
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver })
    }
}
