/*
 * Runs a bound Android service that owns one BLE GATT connection and reports its progress to a
 * single GattEventListener. connect either connects straight to a known address or starts a scan
 * whose callback calls connect again with fromScan true. From there the GATT callback walks a
 * fixed chain: link up, MTU request, service discovery, then descriptor writes sent one at a time
 * from pendingDescriptors. Only after the queue drains does the listener get onServicesReady, and
 * writeData accepts data only while state is STATE_SERVICES_READY. A failure at any stage drops
 * the stored gatt and reports onConnectFailed.
 */
package com.obnevio.calrazo.ble

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import app.bluetooth2.BleScanner
import com.obnevio.calrazo.CalraZoDeviceInfo
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.util.ArrayDeque
import java.util.UUID

class CalraZoBleGattService : Service() {

    /**
     * Holds the caller's sourceType when a direct connect starts. On connection it is replaced by
     * the type derived from the device name, and setDeviceType can overwrite it at any time.
     */
    internal var deviceType: RalveRixType = RalveRixType.CalraZo

    fun getDeviceType(): RalveRixType {
        return deviceType
    }

    /**
     * Returned from onBind so an in-process client can reach this service instance through
     * getOwner.
     */
    inner class LocalBinder : Binder() {
        fun getOwner(): CalraZoBleGattService = this@CalraZoBleGattService
    }

    /**
     * Internal so BleScanCallback can stop it. It is stopped at the start of every connect and
     * replaced by a new scanner on each scan-path connect.
     */
    internal var scanner: BleScanner? = null
    private var listener: GattEventListener? = null
    private var gatt: BluetoothGatt? = null
    private var gattService: BluetoothGattService? = null
    /**
     * Set right after connectGatt returns and used only to log how long the connection callback
     * took.
     */
    private var connectStartTime: Long = 0L
    /**
     * Descriptor writes waiting to be sent. BluetoothGatt handles one pending write at a time, so
     * they are queued and sent one per onDescriptorWrite.
     */
    private val pendingDescriptors = ArrayDeque<BluetoothGattDescriptor>()
    private val STATE_CONNECTING: Int = -1
    private val STATE_CONNECTED: Int = -2
    private val STATE_SERVICES_READY = -3
    private val STATE_DISCONNECTING: Int = -4
    private val STATE_CLOSED: Int = -5
    /**
     * On success it moves through CONNECTING, CONNECTED and SERVICES_READY. The private states are
     * all negative, while STATE_DISCONNECTED is 0 in the companion object. writeData and
     * disconnectGatt read it to decide whether to act.
     */
    private var state: Int = STATE_DISCONNECTED

    /**
     * Passed to connectGatt. Each stage of the setup chain is started from inside the previous
     * stage's callback.
     */
    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo connect gatt spent time = ${System.currentTimeMillis() - connectStartTime}")
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo connect gatt status = $status, newState = $newState, currentThread.name = ${Thread.currentThread().name}")
            // Any non-success status ends the attempt whatever newState says. The stored gatt is
            // cleared, so later writeData calls are refused.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                state = STATE_DISCONNECTED
                gatt.close()
                this@CalraZoBleGattService.gatt?.close()
                this@CalraZoBleGattService.gatt = null
                notifyConnectFailed()
                return
            }
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // MTU 180 is requested before discovery, and discovery is started only from
                    // onMtuChanged. If the request cannot be issued, the connection is aborted
                    // here.
                    val requestMtuResult = gatt.requestMtu(180)
                    if (!requestMtuResult) {
                        abortConnection()
                        return
                    }
                    // The device name overrides the sourceType set in connect: "EverREC2" maps to
                    // CalraZoPlus and any other name, including null, maps to CalraZo.
                    deviceType = if (gatt.device.name == "EverREC2") {
                        RalveRixType.CalraZoPlus
                    } else {
                        RalveRixType.CalraZo
                    }
                    // Double-checked creation, so concurrent callers share one CalraZoDeviceInfo
                    // instance.
                    if (CalraZoDeviceInfo.instance == null) {
                        synchronized(CalraZoDeviceInfo::class.java) {
                            if (CalraZoDeviceInfo.instance == null) {
                                CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                            }
                        }
                    }
                    // Computes the same name-based type as deviceType above and records it as the
                    // priority source, labelled with this callback.
                    CalraZoDeviceInfo.instance?.let {
                        val type = if (gatt.device.name == "EverREC2") {
                            RalveRixType.CalraZoPlus
                        } else {
                            RalveRixType.CalraZo
                        }
                        it.setPrioritySource(type, "onConnectionStateChange STATE_CONNECTED")
                    }
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - request mtu result:$requestMtuResult")
                    }
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo connected to GATT server")
                    // Reports onConnected while the MTU exchange and discovery are still pending.
                    // Clients must wait for onServicesReady before calling writeData.
                    handleConnected()
                }
                // A disconnect, whether requested through disconnectGatt or made by the peer, ends
                // in handleConnectFailed. Listeners therefore see onConnectFailed rather than a
                // separate disconnected event.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo disconnected from GATT server")
                    gatt.close()
                    this@CalraZoBleGattService.gatt?.close()
                    this@CalraZoBleGattService.gatt = null
                    handleConnectFailed()
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo mtu changed  mtu:$mtu  status:$status")
            // Discovery starts only after a successful MTU exchange. A failed exchange aborts
            // instead of continuing at the default MTU.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val startDiscoveryStatus = gatt?.discoverServices()
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo start discovery ${if (startDiscoveryStatus!!) "succeed" else "failed"}")
                if (!startDiscoveryStatus!!) {
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo discover services failed")
                    abortConnection()
                }
            } else {
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - request mtu error! please reConnect!")
                abortConnection()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo services discovered status = $status")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The queue is cleared before enableNotifications fills it, so leftovers from an
                // earlier attempt are not written. writeNextDescriptor then starts the chain, or
                // reports onServicesReady at once if nothing was queued.
                state = STATE_SERVICES_READY
                pendingDescriptors.clear()
                enableNotifications()
                writeNextDescriptor()
            } else {
                abortConnection()
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // Continues the chain whatever the status, so a failed descriptor write does not stop
            // onServicesReady from being reported.
            writeNextDescriptor()
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo characteristic read status = $status, uuid = ${characteristic.uuid}")
            // A failed read goes straight to the listener without touching state or gatt. A
            // successful read is only logged.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "[EVER_PIN] - calrazo characteristic read failed")
                this@CalraZoBleGattService.listener?.onConnectFailed()
                return
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "[EVER_PIN] - calrazo onCharacteristicWrite")
            // Only successful writes are reported, and onWriteComplete receives the
            // characteristic's current value, which may be null.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener?.onWriteComplete(characteristic?.value)
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "[EVER_PIN] - calrazo onCharacteristicChanged value:${characteristic?.value}")
            // Null characteristics and null values are dropped, so onDataReceived always gets a
            // non-null array.
            characteristic?.value?.let {
                listener?.onDataReceived(it)
            }
        }
    }

    private fun notifyConnectFailed() {
        listener?.onConnectFailed()
    }

    /**
     * Takes the next queued descriptor and starts its write. The matching onDescriptorWrite calls
     * back here, so the queue drains one write at a time. If writeDescriptor returns false, that
     * descriptor is skipped by recursing at once. An empty queue ends the chain with
     * onServicesReady. For example, with two descriptors queued this runs three times, and the
     * third call reports ready.
     */
    private fun writeNextDescriptor() {
        val descriptor = pendingDescriptors.poll()
        if (descriptor == null) {
            listener?.onServicesReady()
        } else if (gatt?.writeDescriptor(descriptor) != true) {
            writeNextDescriptor()
        }
    }


    //--------------------------------------- service -------------------------------------//
    override fun onBind(intent: Intent): IBinder {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - erverpin gatt service bind")
        return LocalBinder()
    }

    override fun onUnbind(intent: Intent): Boolean {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - erverpin gatt service unbind")
        return super.onUnbind(intent)
    }

    /**
     * Starts a connection by one of two paths. With fromScan true it connects directly to address
     * through connectGatt. With fromScan false it starts a 30-second scan, and BleScanCallback
     * calls back here with fromScan true once that address is seen. It returns false for an empty
     * address, a missing or disabled adapter, an unknown device or an exception, and every false
     * return first reports onConnectFailed. True only means the attempt started; the outcome
     * arrives through the listener.
     */
    fun connect(address: String, fromScan: Boolean, sourceType: RalveRixType): Boolean {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - erverpin start connectGatt")
        // Stopped first on both paths; on the scan path a new scanner replaces it below.
        scanner?.stopScan()
        if (TextUtils.isEmpty(address)) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - erverpin device address is empty.")
            notifyConnectFailed()
            return false
        }
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - erverpin unable to initialize BluetoothAdapter.")
            notifyConnectFailed()
            return false
        }
        if (fromScan) {
            try {
                val device = bluetoothAdapter.getRemoteDevice(address)
                if (device == null) {
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo device not found, unable to connect.")
                    notifyConnectFailed()
                    return false
                }
                // The caller's type applies until onConnectionStateChange replaces it with the
                // type derived from the device name.
                deviceType = sourceType
                if (CalraZoDeviceInfo.instance == null) {
                    synchronized(CalraZoDeviceInfo::class.java) {
                        if (CalraZoDeviceInfo.instance == null) {
                            CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                        }
                    }
                }
                CalraZoDeviceInfo.instance?.setPrioritySource(sourceType, "start connectGatt")
                state = STATE_CONNECTING
                listener?.onConnecting()
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - ever_pin try to create a new connection.")
                // Any earlier client is disconnected and closed before a new one is created, so
                // only the newest client stays open here.
                gatt?.disconnect()
                gatt?.close()
                // The overload taking a transport needs API 23, so older versions use the one
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(
                        this,
                        false,
                        gattCallback,
                        BluetoothDevice.TRANSPORT_LE
                    )
                } else {
                    gatt = device.connectGatt(this, false, gattCallback)
                }
                connectStartTime = System.currentTimeMillis()
            } catch (exception: Exception) {
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - ever_pin connect gatt ex = $exception")
                gatt?.close()
                gatt = null
                notifyConnectFailed()
                return false
            }
        } else {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - start scan from connect!")
            // Drops the current connection before scanning, so the connect that follows a scan hit
            // starts with no stored client.
            gatt?.disconnect()
            gatt = null
            // A new scanner is built for each call, so it uses this call's address and
            // sourceType.
            val scannerBuilder = BleScanner.Builder()
            scannerBuilder.setListener(BleScanCallback(address, this, sourceType))
            // Only advertisers of this service UUID are reported; enableNotifications and
            // writeData look up the same service.
            scannerBuilder.addUuid("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
            scannerBuilder.setTimeoutMillis(30 * 1000L) //设置扫描超时
            scanner = BleScanner(application.applicationContext, scannerBuilder)
            scanner?.startScan()
            // Listeners get onConnecting on both paths, here before the device has even been
            // found.
            listener?.onConnecting()
        }
        return true
    }

    /**
     * Ends a connection that failed after the link came up, in the MTU or discovery stage. It
     * disconnects, drops the stored client and reports onConnectFailed, leaving state as it was.
     */
    private fun abortConnection() {
        gatt?.disconnect()
        gatt = null
        notifyConnectFailed()
    }

    /**
     * Final teardown: marks the service closed, stops scanning, disconnects and releases the
     * client. disconnectGatt must run before gatt is cleared, because it returns early when gatt
     * is null.
     */
    fun close() {
        state = STATE_CLOSED
        scanner?.stopScan()
        disconnectGatt()
        gatt?.close()
        gatt = null
    }

    /**
     * Asks the peer to disconnect and returns without waiting. The result arrives later in
     * onConnectionStateChange, which closes the client and reports onConnectFailed. Does nothing
     * when already disconnected or when there is no client.
     */
    fun disconnectGatt() {
        if (state == STATE_DISCONNECTED || gatt == null) {
            return
        }
        state = STATE_DISCONNECTING
        gatt?.disconnect()
        scanner?.stopScan()
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - calrazo disconnectGatt end")
    }

    /**
     * Called from onServicesDiscovered to fill pendingDescriptors. If the notify characteristic
     * exists and supports notification, it turns notification on locally, sets each descriptor to
     * the enable-notification value and queues it. The queued writes are what turn notifications
     * on at the device. If the service, characteristic or notify property is missing, nothing is
     * queued and writeNextDescriptor reports ready at once.
     */
    private fun enableNotifications() {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - find available characteristic and grant notify permission ")
        gattService =
            gatt?.getService(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"))
        val characteristic =
            gattService?.getCharacteristic(UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"))
        val charaProp = characteristic?.properties
        // The bitwise and is nonzero only when the notify bit is set. For example, properties 0x12
        // and 0x10 give 0x10.
        if (charaProp != null && (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            val enableNotification =
                gatt?.setCharacteristicNotification(characteristic, true)
            if (enableNotification!!) {
                val descriptors = characteristic!!.descriptors
                if (descriptors != null && descriptors.isNotEmpty()) {
                    for (descriptor in descriptors) {
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        pendingDescriptors.add(descriptor)
                    }
                }
            }
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - notify_enable:$enableNotification")
        }
    }

    /**
     * Sends data to the write characteristic of the discovered service and returns whether the
     * write was issued; completion comes later as onWriteComplete. Returns false unless services
     * are ready, or when the characteristic is missing or has neither write property.
     */
    fun writeData(data: ByteArray): Boolean {
        if (gatt == null || gattService == null || state != STATE_SERVICES_READY) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "[EVER_PIN] - request mBluetoothGatt ${gatt}  calraZoService $gattService")
            return false
        }
        val targetCharacteristic = gattService?.getCharacteristic(UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"))
        val charaProp = targetCharacteristic?.properties
        // Passes if either write property is set. For example, 0x0C and (0x04 or 0x08) give 0x0C,
        // while a read-only 0x02 gives 0 and is refused.
        if (charaProp != null && (charaProp and (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_WRITE)) == 0) {
            if (Logger.isLoggable(4, null)) Logger
                .log(4, null, null, "[EVER_PIN] - request mBluetoothGatt ${gatt}  calraZoService $gattService")
            return false
        }
        if (targetCharacteristic == null) {
            if (Logger.isLoggable(3, null)) Logger
                .log(3, null, null, "[EVER_PIN] - request targetCharacteristic $targetCharacteristic")
        } else {
            // The data is stored in the characteristic's value before writeCharacteristic sends
            // it.
            targetCharacteristic.value = data
            return gatt!!.writeCharacteristic(targetCharacteristic)
        }
        return false
    }

    /**
     * Only one listener is held; a new call replaces it, and null silences all callbacks.
     */
    fun setListener(listener: GattEventListener?) {
        this.listener = listener
    }

    private fun handleConnected() {
        state = STATE_CONNECTED
        listener?.onConnected()
    }

    /**
     * Internal so BleScanCallback can report scan errors. It also ends every GATT disconnect and
     * sets state back to disconnected.
     */
    internal fun handleConnectFailed() {
        state = STATE_DISCONNECTED
        listener?.onConnectFailed()
    }

    fun setDeviceType(type: RalveRixType) {
        deviceType = type
    }

    companion object {
        /**
         * The starting value of state, and the state in which disconnectGatt has nothing to do.
         */
        const val STATE_DISCONNECTED: Int = 0
    }
}
