package com.obnevio.calrazo.ble

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import marker.pen.RalveRixType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class CalraZoBleGattServiceTest {

    @Test
    fun aPenNamedEverREC2IsConnectedAsThePlusModelAndALostLinkIsReported() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val pen = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").also { shadowOf(it).setName("EverREC2") }
        val service = Robolectric.setupService(CalraZoBleGattService::class.java)
        val events = mutableListOf<String>()
        service.setListener(object : GattEventListener {
            override fun onConnected() { events.add("connected") }
            override fun onConnecting() { events.add("connecting") }
            override fun onConnectFailed() { events.add("failed") }
            override fun onServicesReady() { events.add("ready") }
            override fun onDataReceived(data: ByteArray) {}
            override fun onWriteComplete(data: ByteArray?) {}
        })

        // as BleScanCallback connects once the pen's address is seen in a scan
        assertTrue(service.connect("AA:BB:CC:DD:EE:01", true, RalveRixType.CalraZo))
        // the pen offers its UART service, found once the MTU is agreed
        shadowOf(shadowOf(pen).bluetoothGatts.single()).addDiscoverableService(
            BluetoothGattService(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ))
            })
        shadowOf(pen).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals(RalveRixType.CalraZoPlus, service.getDeviceType())
        assertEquals(setOf("connecting", "ready", "connected"), events.toSet())
        shadowOf(pen).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)

        assertEquals("failed", events.last())
    }
}
