package com.obnevio.ralverix.activity

import android.view.View
import ble.PenAgent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixScanFailActivityTest {

    @Test
    fun scanAgainReopensTheScannerAndClosesTheFailPage() {
        // the pen agent is built first; its native dot filter (libtqlfilter) is absent under Robolectric
        runCatching { PenAgent.getInstance(RuntimeEnvironment.getApplication()) }
        // RalveRixScanningFragment opens the fail page with a plain intent when no pen was found
        val activity = Robolectric.buildActivity(RalveRixScanFailActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.ralverix_scan_agin).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RalveRixScanningActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
