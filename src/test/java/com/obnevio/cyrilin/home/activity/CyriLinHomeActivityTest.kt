package com.obnevio.cyrilin.home.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CyriLinHomeActivityTest {

    @Test
    fun bluetoothTurnedOffDropsTheMarkerConnectionUnderWay() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // only created: the home fragment is added on start
        val activity = Robolectric.buildActivity(CyriLinHomeActivity::class.java).create().get()
        MarkerBleManager.connect("AA:BB:CC:DD:EE:FF", null)
        assertEquals(BleConnectionState.Connecting("AA:BB:CC:DD:EE:FF"), MarkerBleManager.stateFlow.value)

        // the system announces that Bluetooth went off, to the receiver the screen registered
        val off = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        shadowOf(app).registeredReceivers
            .single { it.broadcastReceiver.javaClass.name.startsWith(CyriLinHomeActivity::class.java.name) }
            .broadcastReceiver.onReceive(activity, off)

        assertEquals(BleConnectionState.Disconnected, MarkerBleManager.stateFlow.value)
    }
}
