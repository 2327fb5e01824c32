package com.obnevio.everheadset.ui

import android.Manifest
import android.view.View
import com.obnevio.R
import com.obnevio.everheadset.ui.scan.SoldeLioScanIntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoldeLioEntranceActivityTest {

    @Test
    fun connectWithTheNearbyPermissionOpensTheScanIntroAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val activity = Robolectric.buildActivity(SoldeLioEntranceActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.soldelio_entrance_connect).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SoldeLioScanIntroActivity::class.java.name, started.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
