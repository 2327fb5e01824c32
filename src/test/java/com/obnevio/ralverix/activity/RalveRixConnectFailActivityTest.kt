package com.obnevio.ralverix.activity

import android.content.Intent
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
class RalveRixConnectFailActivityTest {

    @Test
    fun retryGoesBackToTheScannerAboveItsOldCopy() {
        // RalveRixConnectPresenter opens the fail page with a plain intent after a failed connection
        val activity = Robolectric.buildActivity(RalveRixConnectFailActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.ralverix_scan_agin).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RalveRixScanningActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }
}
