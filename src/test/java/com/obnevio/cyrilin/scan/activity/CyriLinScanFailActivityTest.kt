package com.obnevio.cyrilin.scan.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinScanFailActivityTest {

    @Test
    fun backOpensTheScannerAndClosesThisScreen() {
        val activity = Robolectric.buildActivity(CyriLinScanFailActivity::class.java).setup().get()

        activity.onBackPressed()
        ShadowLooper.idleMainLooper()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CyriLinScanningActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
