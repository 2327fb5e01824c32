package com.obnevio.everscan.ui

import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanDetailActivityTest {

    @Test
    fun theScanDetailScreenPaintsItsStatusBarWhite() {
        val activity = Robolectric.buildActivity(ScanDetailActivity::class.java).create().get()

        assertEquals(activity.getColor(R.color.yxcommon_day_ffffff), activity.window.statusBarColor)
    }
}
