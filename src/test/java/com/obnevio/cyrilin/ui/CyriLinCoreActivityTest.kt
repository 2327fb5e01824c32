package com.obnevio.cyrilin.ui

import android.Manifest
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinCoreActivityTest {

    @Test
    fun openingTheScreenConnectsToItsMarkerAndDropsBackWhenItIsOutOfReach() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

        // an EvernoteFragmentActivity finishes in onResume without a signed-in user: only created here
        Robolectric.buildActivity(CyriLinCoreActivity::class.java).create()
        assertEquals(BleConnectionState.Connecting("88:22:B2:2F:53:7C"), MarkerBleManager.stateFlow.value)

        // no marker answers: the connect fails and the state goes back to disconnected
        ShadowLooper.idleMainLooper()
        assertEquals(BleConnectionState.Disconnected, MarkerBleManager.stateFlow.value)
    }
}
