package com.obnevio.cyrilin.scan.activity

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CyriLinQuickConnectActivityTest {

    @Test
    fun aMalformedMarkerAddressGoesToTheFailureScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CyriLinQuickConnectActivity::class.java)
            .putExtra("evermaker_mac", "AA:BB:CC")
        val activity = Robolectric.buildActivity(CyriLinQuickConnectActivity::class.java, intent).setup().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CyriLinConnectFailedActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("isFromQuicklyScan", false))
        assertTrue(activity.isFinishing)
    }
}
