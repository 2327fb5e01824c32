package com.obnevio.ralverix.connect

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixContentActivityTest {

    @Test
    fun withoutNearbyPermissionItAsksForBluetoothScanAndConnect() {
        val activity = Robolectric.buildActivity(RalveRixContentActivity::class.java).create().get()

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
            request.requestedPermissions.toList()
        )
    }
}
