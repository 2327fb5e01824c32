package com.obnevio.everscan.ui

import android.app.Activity
import android.view.View
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectFailActivityTest {

    @Test
    fun rescanWithoutAStoredPenScansAgainForTheSameType() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConnectFailActivity.start(host, EverScanType.STD)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ConnectFailActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.everscan_rescan).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ScanningActivity::class.java.name, started.component!!.className)
        assertEquals(EverScanType.STD, started.getSerializableExtra("type"))
        assertTrue(activity.isFinishing)
    }
}
