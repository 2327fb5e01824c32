package com.obnevio.cyrilin.guide.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinGuideActivityTest {

    @Test
    fun connectWithBluetoothOffAsksToTurnItOnInsteadOfScanning() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val activity = Robolectric.buildActivity(CyriLinGuideActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.tv_action_connect).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isDialogShowing(7276))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
