package com.obnevio.ralverix.activity

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixScanFailActivityTest {

    @Test
    fun scanAgainReopensTheScannerAndClosesTheFailPage() {
        // RalveRixScanningFragment opens the fail page with a plain intent when no pen was found
        val activity = Robolectric.buildActivity(RalveRixScanFailActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.ralverix_scan_agin).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RalveRixScanningActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
