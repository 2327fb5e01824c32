/*
 * Keeps one Bluetooth LE GATT connection to an EverScan device open for bound clients and reports
 * each step as a broadcast Intent carrying a "device_type" extra. connectGatt either reconnects
 * the stored handle for the same address or opens a new one. It can also post a delayed fallback
 * scan. gattCallback then runs the chain: connected, requestMtu, onMtuChanged, discoverServices,
 * onServicesDiscovered, a read of the data characteristic, and finally onCharacteristicRead. That
 * last step parses Wi-Fi details and broadcasts them. The mutable fields (gatt, deviceMac,
 * scanType, connectionState, retryCount) are shared by the public methods and the callback, mostly
 * through the companion helpers. waitLock pairs waitFor with notifyWaiters.
 */
package com.obnevio.everscan.ble

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import blescan.BleScanner
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.getEverScanType
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.device.isProPlus
import java.util.UUID
import logging3.Timber as AppLog
import app.util3.AppUtils

class BleGattService: Service() {
    /**
     * Helpers here take the service instance and read or write its private fields, so callback
     * code and the scan runnable share one set of state.
     */
    companion object {
        /**
         * Any onConnectionStateChange status other than this value sends the callback down its
         * failure path, whatever newState says.
         */
        private const val STATUS_OK = 0
        /**
         * Runs through scanRunnable, which connectGatt posts 5000 ms after a new connection unless
         * skipScan is set. It needs deviceMac and scanType, both set by connectGatt. If either is
         * missing it only logs and returns. Otherwise it drops the pending handle and hands the
         * address and type to BleScanner through a BleScanCallback.
         */
        private fun startScan(service: BleGattService) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan ${service.deviceMac} scanType:${service.scanType}")
            if (TextUtils.isEmpty(service.deviceMac) || service.scanType == null) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan not post scan!")
                return
            }
            val macDeviceAddress = service.deviceMac!!
            val type = service.scanType!!
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - start scan from connect!")
            // Disconnect and close, then null the field, so connectGatt's reuse check (same
            // address and non-null gatt) cannot pick up this abandoned handle.
            service.gatt?.disconnect()
            service.gatt?.close()
            service.gatt = null
            BleScanner.getInstance(service.application).startScan(BleScanCallback(macDeviceAddress, service, type))
        }

        private fun broadcastAction(
            service: BleGattService,
            action: String,
            everScanType: EverScanType
        ) {
            service.sendAction(action, everScanType)
        }

        /**
         * Called from onMtuChanged when service discovery cannot be started. It closes the stored
         * handle, forgets it, and reports a connect failure.
         */
        private fun closeAndFail(
            service: BleGattService,
            macDeviceAddress: String,
            everScanType: EverScanType
        ) {
            service.gatt?.close()
            service.gatt = null
            service.sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", everScanType)
        }

        /**
         * Records the connected state, turns auto-connect on for the address and tells listeners.
         * connectGatt's reuse-success branch does the same three steps inline.
         */
        private fun onGattConnected(
            service: BleGattService,
            address: String,
            type: EverScanType
        ) {
            service.connectionState = service.STATE_CONNECTED
            EverScanDeviceManager.setAutoConnect(address, true)
            service.sendAction("com.obnevio.everscan.ble.ACTION_GATT_CONNECTED", type)
        }

        /**
         * State 0 is the idle value that disconnectGatt treats as nothing to disconnect.
         */
        private fun onGattDisconnected(
            service: BleGattService,
            address: String,
            type: EverScanType
        ) {
            service.connectionState = 0
            EverScanDeviceManager.setAutoConnect(address, false)
            service.sendAction("com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED", type)
        }

        internal fun onConnectFailed(built: BleGattService, address: String, type: EverScanType) {
            built.sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
        }

        /**
         * Releases any thread parked in waitFor before its timeout ends.
         */
        private fun wakeWaiters(built: BleGattService) {
            built.notifyWaiters()
        }

        /**
         * Only the stored field is cleared; the handle passed in is not touched. Callers close
         * handles themselves before calling this.
         */
        private fun clearGatt(it: BleGattService, gatt: BluetoothGatt?) {
            it.gatt = null
        }

        private fun setConnectionState(gattService: BleGattService, state: Int) {
            gattService.connectionState = state
        }

        private fun setRetryCount(service: BleGattService, i: Int) {
            service.retryCount = i
        }

        /**
         * Blocks the calling thread on waitLock for up to the given milliseconds, or until
         * notifyWaiters runs. An interrupt or monitor error is logged and swallowed, so the caller
         * carries on in every case. onCharacteristicRead uses it to pause 2000 ms before
         * re-reading.
         */
        private fun waitFor(service: BleGattService, time: Int) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan waitForTime millis = $time")
            try {
                synchronized(service.waitLock) {
                    service.waitLock.wait(time.toLong())
                }
            } catch (ex: Exception) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan waitForTime ex = $ex")
            }
        }

        private fun getGatt(service: BleGattService): BluetoothGatt? = service.gatt
        private fun getRetryCount(service: BleGattService): Int  = service.retryCount
        private fun getHandler(service: BleGattService): Handler {
            return service.handler
        }

        private fun getScanRunnable(service: BleGattService): Runnable {
            return service.scanRunnable
        }

        private fun getConnectStartTime(service: BleGattService): Long {
            return service.connectStartTime
        }

        private fun getServicesDiscoveredState(service: BleGattService): Int {
            return service.STATE_SERVICES_DISCOVERED
        }

        private fun getBufferSize(service: BleGattService): Int {
            return service.bufferSize
        }


    }

    /**
     * Returned from onBind so a bound client can reach this service instance and call connectGatt,
     * disconnectGatt or the read methods directly.
     */
    inner class GattBinder: Binder() {
        fun getService(): BleGattService {
            return this@BleGattService
        }
    }
    private val bufferSize = 1024
    /**
     * The single live connection handle. Every failure and disconnect path closes it and sets it
     * to null; connectGatt replaces it on each new attempt.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Set only once getRemoteDevice has returned a device, and cleared by disconnectGatt. Together
     * with gatt it decides whether connectGatt reuses a connection.
     */
    private var deviceMac: String? = null
    /**
     * Overwritten on every connectGatt call that passes the adapter and address checks; startScan
     * reads it.
     */
    private var scanType: EverScanType? = null
    /**
     * Stamped right after a new connection attempt is issued. onConnectionStateChange logs the
     * time elapsed since then.
     */
    private var connectStartTime: Long = 0L
    /**
     * Counts reads of the data characteristic that came back empty. A retry happens only while it
     * is below 3, so starting from 1 there are two retries. Trace: empty read at 1 sets 2 and
     * retries; empty read at 2 sets 3 and retries; empty read at 3 gives up.
     */
    private var retryCount: Int = 1


    /**
     * 0 means idle; the negative constants below mark the other phases. disconnectGatt returns
     * early only on 0.
     */
    private var connectionState: Int = 0
    private val STATE_CONNECTING = -1
    private val STATE_CONNECTED = -2
    private val STATE_SERVICES_DISCOVERED = -3
    private val STATE_DISCONNECTING = -4
    private val STATE_STOPPED = -5
    /**
     * Monitor shared by waitFor (wait) and notifyWaiters (notifyAll).
     */
    private val waitLock = Object()
    /**
     * Created with the Looper of the thread that constructs the service, so posted runnables run
     * on that thread.
     */
    internal val handler = Handler()
    /**
     * One shared instance, so every delayed post refers to the same Runnable object.
     */
    internal val scanRunnable = Runnable {
        startScan(this)
    }

    /**
     * A new binder is returned on each bind; all binders point at this same service.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan gatt service bind")
        return GattBinder()
    }

    override fun onUnbind(intent: Intent): Boolean {
        if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan gatt service unbind")
        // Setting a non-zero state first makes disconnectGatt go past its idle check whenever a
        // handle exists, even if the connection never got past state 0.
        connectionState = STATE_STOPPED
        disconnectGatt()
        stopSelf()
        return super.onUnbind(intent)
    }


    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * `BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)`
     * callback.
     */
    fun connectGatt(deviceMac: String, type: EverScanType, skipScan: Boolean): Boolean {
        // Each early exit broadcasts CONNECT_FAIL before returning false. A true result means only
        // that a connection attempt or reuse has started; the outcome arrives later through
        // gattCallback.
        if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan $type start connectGatt")
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan unable to initialize BluetoothAdapter.")
            sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
            return false
        }
        if (TextUtils.isEmpty(deviceMac)) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan device mac is empty.")
            sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
            return false
        }
        scanType = type
        // Reuse is tried only when the same address is requested again and a handle is still held.
        if (TextUtils.equals(this.deviceMac, deviceMac) && gatt != null) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan try to reuse existing connection.")
            // When reconnect() is accepted, the connection is reported as connected at once.
            // Discovery then starts directly, skipping the requestMtu step of the new-connection
            // path.
            if (gatt!!.connect()) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan reuse success")
                connectionState = STATE_CONNECTED
                EverScanDeviceManager.setAutoConnect(deviceMac, true)
                sendAction("com.obnevio.everscan.ble.ACTION_GATT_CONNECTED", type)
                val discoverState = gatt?.discoverServices()
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan reuse start discovery " + if (discoverState == true) "succeed" else "failed")
                // discoverState is null only when gatt became null, which does not count as
                // failure here. Only an explicit false closes the handle and fails.
                if (discoverState == false) {
                    if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan reuse discover services failed")
                    gatt?.close()
                    gatt = null
                    sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
                    return false
                }
                return true
            }
            // Reuse was refused. The old handle is torn down and DISCONNECTED is broadcast, then
            // control falls through to open a fresh connection below.
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan reuse failed")
            gatt?.close()
            gatt = null
            connectionState = 0
            EverScanDeviceManager.setAutoConnect(deviceMac, false)
            sendAction("com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED", type)
        }
        try {
            // An address that BluetoothAdapter cannot parse throws here and is handled by the
            // catch block below.
            val device = bluetoothAdapter.getRemoteDevice(deviceMac)
            if (device == null) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan device not found, unable to connect.")
                sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
                return false
            }
            // Recorded only after a device object exists, so the next reuse check compares against
            // the address actually dialed.
            this.deviceMac = deviceMac
            connectionState = STATE_CONNECTING
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan try to create a new connection.")
            // autoConnect false makes a direct attempt. On API 23 and later TRANSPORT_LE forces
            // the LE transport instead of letting the stack choose.
            gatt = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(this, false, gattCallback)
            }
            if (!skipScan) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan post scanRunnable ")
                // If the runnable is still queued after 5000 ms, startScan drops this handle and
                // falls back to scanning for the same address.
                handler.postDelayed(scanRunnable, 5000)
            }
            connectStartTime = System.currentTimeMillis()
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan exit waiting ble lock")
            return true
        } catch (ex: Exception) {
            if (AppLog.isLoggable(android.util.Log.WARN, null)) AppLog.log(android.util.Log.WARN, null, null, "[SCAN_PEN] - everscan connect gatt ex = ${AppUtils.getStackTraceText(ex)}")
            // Wakes any waiter so it is not left waiting for a callback that will never come from
            // the failed attempt.
            notifyWaiters()
            if (gatt != null) {
                gatt!!.close()
                gatt = null
            }
            sendAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", type)
            return false
        }
    }

    /**
     * Wakes every thread waiting on waitLock. Any exception from the monitor call is logged rather
     * than thrown.
     */
    private fun notifyWaiters() {
        if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan notifyAll waiting thread")
        try {
            synchronized(waitLock) { waitLock.notifyAll() }
        } catch (ex: Exception) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan notifyAll ex = $ex")
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously
     * through the `BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)`
     * callback.
     */
    fun disconnectGatt() {
        // Nothing to do when idle or when no handle is held; in both cases deviceMac stays as it
        // is.
        if (connectionState == 0) {
            return
        }
        if (gatt == null) {
            return
        }
        connectionState = STATE_DISCONNECTING
        // Only disconnect() is issued here. The handle itself is closed later in the
        // STATE_DISCONNECTED branch of gattCallback, which closes the gatt object it receives.
        gatt!!.disconnect()
        gatt = null
        // Clearing the address stops the next connectGatt from trying to reuse a connection.
        deviceMac = null
        if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan disconnectGatt end")
    }

    /**
     * Request a read on a given `BluetoothGattCharacteristic`. The read result is reported
     * asynchronously through the
     * `BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)`
     * callback.
     */
    fun readDeviceInfo() {
        // Reads the ee01 characteristic of the ee00 service, but only when discovery has found it
        // and its READ property bit is set. The value arrives in onCharacteristicRead, where
        // non-Pro devices decode it as IP and port bytes.
        val gattService = gatt?.getService(UUID.fromString("0000ee00-0000-1000-8000-00805f9b34fb"))
        if (gattService != null) {
            val characteristic = gattService.getCharacteristic(UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb"))
            if (characteristic != null && (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                gatt?.readCharacteristic(characteristic)
            }
        } else {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - gattService is null")
        }
    }

    /**
     * Reads the ee02 characteristic. It is called after a successful discovery and again on each
     * empty-read retry. When the service is absent it does nothing and reports nothing.
     */
    fun readDataCharacteristic() {
        val gattService = gatt?.getService(UUID.fromString("0000ee00-0000-1000-8000-00805f9b34fb"))
        if (gattService != null) {
            val characteristic = gattService.getCharacteristic(UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb"))
            if (characteristic != null && (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                gatt?.readCharacteristic(characteristic)
            }
        }
    }

    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan connect gatt spent time = ${System.currentTimeMillis() - getConnectStartTime(this@BleGattService)}")
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan connect gatt status = 0x" + status.toString(16) + ", newState =  0x" + newState.toString(16) + ", currentThread.name = " + Thread.currentThread().name)
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan connect gatt = $gatt, mBluetoothGatt = ${getGatt(this@BleGattService)}")
            // Failure path: reset to idle, wake waiters, close both the callback's handle and the
            // stored one, then clear the field. CONNECT_FAIL uses the type looked up from gatt; if
            // that lookup throws, it uses the current device's type. If neither is available,
            // nothing is broadcast.
            if (status.toInt() != STATUS_OK) {

                getBufferSize(this@BleGattService)
                setConnectionState(this@BleGattService, 0)
                wakeWaiters(this@BleGattService)
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan mBluetoothGatt = ${getGatt(this@BleGattService)}")
                gatt.close()
                getGatt(this@BleGattService)?.close()
                clearGatt(this@BleGattService, null)

                // runCatching keeps a failing type lookup from escaping the callback, so the
                // fallback below can still report the failure.
                val getScanType = runCatching {
                    getEverScanType(gatt)
                }

                getScanType.getOrNull()?.let {
                    onConnectFailed(this@BleGattService, gatt.device.address, it)
                }
                getScanType.exceptionOrNull()?.let {
                    val everScanType =
                        EverScanDeviceManager.getCurrentDevice()?.everScanType ?: return@let
                    onConnectFailed(this@BleGattService, gatt.device.address, everScanType)
                }
                return
            }
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan connected to GATT server")
                    onGattConnected(this@BleGattService, gatt.device.address, getEverScanType(gatt))
                    // Asking for an MTU of 180 makes onMtuChanged run next, and that is where
                    // service discovery is started.
                    gatt.requestMtu(180)

                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan disconnected from GATT server")
                    // Both the callback's handle and any stored handle are closed, since
                    // disconnectGatt only disconnects and clears the field.
                    gatt.close()
                    getGatt(this@BleGattService)?.close()
                    clearGatt(this@BleGattService, null)
                    onGattDisconnected(this@BleGattService, gatt.device.address, getEverScanType(gatt))
                }
                else -> {}
            }
            // Reached after any handled state with status OK, so waiters wake on every successful
            // transition, including ignored states.
            wakeWaiters(this@BleGattService)
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            // Discovery is started whatever MTU status was reported. A null gatt counts as
            // failure.
            val discoverServices = gatt?.discoverServices() ?: false
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan start discovery " + if (discoverServices) "succeed" else "failed")
            if (!discoverServices) {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan discover services failed")
                gatt?.close()
                // Without a gatt the address becomes empty and the type falls back to STD, so the
                // failure can still be broadcast.
                closeAndFail(this@BleGattService, gatt?.device?.address.orEmpty(), (gatt?.let { getEverScanType(it) } ?: EverScanType.STD))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan services discovered status = $status")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Marks discovery done and notifies listeners, then starts the ee02 read that
                // feeds onCharacteristicRead.
                setConnectionState(this@BleGattService, getServicesDiscoveredState(this@BleGattService))
                broadcastAction(this@BleGattService, "com.obnevio.everscan.ble.ACTION_GATT_SERVICES_DISCOVERED", getEverScanType(gatt))
                readDataCharacteristic()
            } else {
                getBufferSize(this@BleGattService)
                broadcastAction(this@BleGattService, "com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", getEverScanType(gatt))
            }
            wakeWaiters(this@BleGattService)
        }

        // The device type comes from EverScanDeviceManager.getTypeByGatt. Pro and Pro Plus devices
        // send a colon-separated text value on ee02. Other devices send text (ee02) or packed
        // bytes (ee01). A failed read status is reported as CONNECT_FAIL.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan characteristic read status = $status, uuid = ${characteristic.uuid}")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val macDeviceAddress = gatt.device.address
                val type = EverScanDeviceManager.getTypeByGatt(gatt)
                //Pro or Pro plus
                if (type.isProOrProPlus()) {
                    try {
                        if (characteristic.uuid.toString() == "0000ee02-0000-1000-8000-00805f9b34fb") {
                            val value: ByteArray? = characteristic.value
                            if (value != null && value.isNotEmpty()) {
                                val dataString = String(value)
                                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan ${type.name} dataString = $dataString")
                                // Sets how many trailing colon-separated pieces are joined back
                                // into the ssid: 3 for Pro Plus, 2 for Pro.
                                var dataStringCount = 3
                                if(!type.isProPlus()){
                                    dataStringCount = 2
                                }
                                val array = dataString.split(":")
                                val ip = array[0]
                                val port = array[1].toInt()
                                val ssid = array.drop(array.size - dataStringCount).reduce { acc, s -> "$acc:$s" }
                                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan data = $ip - $port - $ssid")
                                val index = dataString.indexOf(":")
                                EverScanDeviceManager.setWifiSsid(macDeviceAddress, ssid)
                                val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 102)
                                intent.putExtra("device_type", type.name)
                                intent.putExtra("extra_value_ip", ip)
                                intent.putExtra("extra_value_port", port)
                                intent.putExtra("extra_value_ssid", ssid)
                                sendBroadcast(intent)
                            } else { // wait for a while and try again
                                // An empty value is re-read after a 2000 ms pause while retryCount
                                // is below 3. The pause blocks the callback thread. Once the
                                // retries are used up, the ssid is stored as empty and EXTRA_TYPE
                                // 101 is broadcast.
                                if (getRetryCount(this@BleGattService) < 3) {
                                    setRetryCount(this@BleGattService, getRetryCount(this@BleGattService) + 1)
                                    waitFor(this@BleGattService, 2000)
                                    readDataCharacteristic()
                                } else {
                                    EverScanDeviceManager.setWifiSsid(macDeviceAddress, "")
                                    val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                    intent.putExtra("device_type", type.name)
                                    intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 101)
                                    sendBroadcast(intent)
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    when (characteristic.uuid.toString()) {
                        "0000ee02-0000-1000-8000-00805f9b34fb" -> {
                            val value = characteristic.value
                            if (value != null && value.isNotEmpty()) {
                                // For these devices the whole ee02 value is the ssid. It is stored
                                // for the device address and announced with EXTRA_TYPE 101.
                                val ssid = String(value)
                                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan ssid = $ssid")
                                EverScanDeviceManager.setWifiSsid(macDeviceAddress, ssid)
                                val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                intent.putExtra("device_type", EverScanType.STD.name)
                                intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 101)
                                sendBroadcast(intent)
                            } else { // wait for a while and try again
                                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan waiting 2000 ms for a possible Service Changed indication...")
                                if (getRetryCount(this@BleGattService) < 3) {
                                    setRetryCount(this@BleGattService, getRetryCount(this@BleGattService) + 1)
                                    waitFor(this@BleGattService, 2000)
                                    readDataCharacteristic()
                                } else {
                                    EverScanDeviceManager.setWifiSsid(macDeviceAddress, "")
                                    val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                    intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 101)
                                    sendBroadcast(intent)
                                }
                            }
                        }
                        "0000ee01-0000-1000-8000-00805f9b34fb" -> {
                            val value = characteristic.value
                            if (value != null && value.isNotEmpty()) {
                                var ip = ""
                                var port = ""
                                value.forEachIndexed { index, byte ->
                                    val hexString = String.format("%02x", byte)
                                    if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan read index = $index, hexString=$hexString")
                                    when {
                                        index < 3 -> ip = ip + hexString.toInt(16) + "."
                                        index < 4 -> ip += hexString.toInt(16).toString()
                                        index > 5 -> port += hexString
                                    }
                                }
                                // port.toInt(16) throws when fewer than seven bytes arrived,
                                // leaving port empty. That exception is not caught inside this
                                // callback.
                                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan read ip = $ip, port = ${port.toInt(16)}")
                                val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 102)
                                intent.putExtra("extra_value_ip", ip)
                                intent.putExtra("device_type", EverScanType.STD.name)
                                intent.putExtra("extra_value_port", port.toInt(16))
                                sendBroadcast(intent)
                            } else {
                                val intent = Intent("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
                                intent.putExtra("com.obnevio.everscan.ble.EXTRA_TYPE", 102)
                                intent.putExtra("extra_value_ip", "")
                                intent.putExtra("extra_value_port", -1)
                            }
                        }
                    }
                }
            } else {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) AppLog.log(android.util.Log.INFO, null, null, "[SCAN_PEN] - everscan characteristic read failed")
                getBufferSize(this@BleGattService)
                broadcastAction(this@BleGattService, "com.obnevio.everscan.ble.ACTION_CONNECT_FAIL", getEverScanType(gatt))
            }
        }
    }

    /**
     * Every broadcast carries the device type name. For CONNECT_FAIL, a fresh RuntimeException's
     * stack trace is logged so the log shows which path reported the failure.
     */
    private fun sendAction(action: String, everScanType: EverScanType) {
        if(action == "com.obnevio.everscan.ble.ACTION_CONNECT_FAIL"){
            if (AppLog.isLoggable(android.util.Log.WARN, null)) AppLog.log(android.util.Log.WARN, null, null, "[SCAN_PEN] - $everScanType \n${AppUtils.getStackTraceText(RuntimeException())}")
        }
        val intent = Intent(action)
        intent.putExtra("device_type", everScanType.name)
        sendBroadcast(intent)
    }

}
