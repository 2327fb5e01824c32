package com.obnevio.everreccard.ui

import android.Manifest
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverRecCardHomeActivityTest {

    @Test
    fun findDeviceWithoutTheNearbyPermissionAsksForBluetoothScan() {
        val activity = Robolectric.buildActivity(EverRecCardHomeActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.btn_find_device).performClick()

        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
