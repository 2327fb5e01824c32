package com.obnevio.everscan.ble

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.obnevio.everscan.device.EverScanType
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
class BleGattServiceTest {

    @Test
    fun aConnectedProScannerIsAskedForItsWifiAndTheAddressIsBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val scanner = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02").also { shadowOf(it).setName("EverScan Pro") }
        val service = Robolectric.setupService(BleGattService::class.java)

        assertTrue(service.connectGatt("AA:BB:CC:DD:EE:02", EverScanType.PRO, true))
        // the scanner's data service: its 0000ee02 characteristic holds "ip:port:ssid"
        shadowOf(shadowOf(scanner).bluetoothGatts.single()).addDiscoverableService(
            BluetoothGattService(UUID.fromString("0000ee00-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { value = "192.168.4.1:8080:Scan:5G".toByteArray() })
            })
        shadowOf(scanner).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)

        val sent = shadowOf(app).broadcastIntents.filter { it.action.orEmpty().startsWith("com.obnevio.everscan.ble.") }
        assertEquals(listOf("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE"), sent.map { it.action!!.substringAfterLast('.') })
        val data = sent.last()
        assertEquals("PRO", data.getStringExtra("device_type"))
        assertEquals("192.168.4.1", data.getStringExtra("extra_value_ip"))
        assertEquals(8080, data.getIntExtra("extra_value_port", 0))
        assertEquals("Scan:5G", data.getStringExtra("extra_value_ssid"))
    }
}
