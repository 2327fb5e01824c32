package com.obnevio.everscan.ui

import android.content.Intent
import com.obnevio.everscan.device.EverScanType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartScanActivityTest {

    @Test
    fun theScanningScreensFinishBroadcastClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, StartScanActivity::class.java).putExtra("type", EverScanType.PRO)
        val activity = Robolectric.buildActivity(StartScanActivity::class.java, intent).create().start().get()
        assertFalse(activity.isFinishing)

        app.sendBroadcast(Intent("com.obnevio.everscan.ACTION_FINISH"))
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
    }
}
