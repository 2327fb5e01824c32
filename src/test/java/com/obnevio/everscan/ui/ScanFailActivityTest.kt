package com.obnevio.everscan.ui

import android.app.Activity
import android.content.Intent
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
class ScanFailActivityTest {

    @Test
    fun backClosesWithResultOk() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ScanFailActivity::class.java)
            .putExtra("type", EverScanType.PRO_PLUS)
        val activity = Robolectric.buildActivity(ScanFailActivity::class.java, intent).setup().get()

        activity.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
