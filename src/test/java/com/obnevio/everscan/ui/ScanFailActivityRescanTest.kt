package com.obnevio.everscan.ui

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanFailActivityRescanTest {

    @Test
    fun rescanScansAgainForTheSameType() {
        signIn()
        // opened as ScanningActivity.onScanError opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), ScanFailActivity::class.java)
            .putExtra("type", EverScanType.PRO_PLUS)
        val activity = Robolectric.buildActivity(ScanFailActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.everscan_rescan).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ScanningActivity::class.java.name, started.component!!.className)
        assertEquals(EverScanType.PRO_PLUS, started.getSerializableExtra("type"))
        assertTrue(activity.isFinishing)
    }
}
