/*
 * Runs a started Android service that finds one stored BLE device by scanning, connects to it over
 * GATT and exchanges framed byte commands with it. Callers use the companion's sendCommand and
 * sendByteCommand, which pack "type", "command" and "bundle" extras into an Intent; onStartCommand
 * then either queues a byte command (type 0) or runs a scan, connect, disconnect or notify action.
 * After connectGatt, gattCallback requests an MTU, discovers services, enables notifications and
 * queues three start-up commands. cmdQueue keeps the command in flight at its head until a
 * response with matching leading bytes arrives, with a 2000 ms handler timer rewriting the head
 * meanwhile. On a lost connection the GATT is closed, shared state in SoldeLioManager is reset and
 * a new scan is started, counted by retryCount.
 */
package com.obnevio.everheadset

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import app.bluetooth2.BleScanner
import app.bluetooth2.ScanError
import app.bluetooth2.ScanListener
import com.evernote.Evernote
import com.evernote.util.NotificationUtil
import com.obnevio.R
import com.obnevio.calrazo.util.isBleAvailable
import com.obnevio.rxbus.RxBus as EventDispatcher
import logging3.Timber as Logger
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Handles all work on intents sent to itself, so every entry point, including retries from inside
 * the service, goes through onStartCommand.
 */
class SoldeLioCommandService : Service() {


    /**
     * Built in init, so it exists before any command is handled.
     */
    private var bleScanner: BleScanner?
    private var retryCount = 0
    /**
     * The live connection; CMD_CONNECT replaces it and closeGatt sets it back to null.
     */
    var gatt: BluetoothGatt? = null
    /**
     * Write target taken from the discovered service; writeBytes does nothing while this is null,
     * so commands queued before discovery stay in cmdQueue unsent.
     */
    var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Main-looper handler that runs queueRunnable, the timed resend of the queue head.
     */
    private val handler = Handler(Looper.getMainLooper())
    // 指令等待队列
    val cmdQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    private fun setRetryCount(newRetryCount: Int) {
        this.retryCount = newRetryCount
    }


    /**
     * Stops the service when the logout-done broadcast arrives; onDestroy then closes the
     * connection and stops scanning.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.obnevio.action.LOGOUT_DONE.V2" -> {
                    stopSelf()
                }
            }
        }
    }

    /**
     * Drives the connection sequence: connection state, then MTU, then service discovery, then
     * descriptor write, then start-up commands, and also receives notification frames.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onCharacteristicChanged(
            gattS: BluetoothGatt?,
            characteristicS: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gattS, characteristicS)
            // 此广播提供回调结果数据
            characteristicS?.run {
                val value = this.value
                    //过滤非0xA0返回的
                if (value != null && value.isNotEmpty() && value[0] == 0xA0.toByte() && value.size >= 3 && (value[2].toInt() <= 1 || value[2].toInt() == value.size - 3)) {
                    var traceValue = ""
                    characteristicS.value.forEach { byte ->
                        traceValue += "%02X".format(byte)
                    }
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[EVER_BUDS] - traceBUDS command 收到命令 <<<<<<<<<<<< : $traceValue  soldelio service ${this@SoldeLioCommandService} global Gatt:$gatt method gatt:$gattS")
                    }
                    // A response pops the queue head only when its first two bytes equal the
                    // head's first two bytes and byte 1 is not 0x70; popping then writes the next
                    // command at once.
                    if (!cmdQueue.isEmpty() && this.value[1] != 0x70.toByte() && cmdQueue.peek()?.copyOfRange(0, 2)?.contentEquals(this.value.copyOfRange(0, 2)) == true) {
                        cmdQueue.poll()
                        processQueue(this@SoldeLioCommandService)
                    }
                    // Every accepted frame is parsed, matched or not; the payload starts after the
                    // header, so a 3-byte frame hands parseRespond null.
                    SoldeLioManager.getInstance().parseRespond(
                        baseContext,
                        this.value[1],
                        if (this.value.size >= 4) this.value.copyOfRange(3, this.value.size) else null
                    )
                }
            }

        }

        override fun onConnectionStateChange(
            gattS: BluetoothGatt?,
            status: Int,
            newState: Int
        ) {
            super.onConnectionStateChange(gattS, status, newState)
            // 此广播为蓝牙连接状态变化回调，连接成功，均可以为服务发现做准备
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 连接成功 ")
                }
                // State 2 is what the scan listener and onScanError check to stop scanning and
                // skip retries.
                SoldeLioManager.getInstance().setState(2)
                SoldeLioManager.getInstance().soldeLioDevice.recycled = false
                // The MTU result arrives in onMtuChanged, which starts service discovery on both
                // success and failure.
                val mtuResult = gattS?.requestMtu(180)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - mtu设置(true - 成功  false - 失败）:  $mtuResult")
                }
                gattS?.device?.name?.let {
                    SoldeLioManager.getInstance().soldeLioInfo.deviceName = it
                }
                // Clears the retry budget so a later disconnect gets three fresh scan attempts.
                setRetryCount(0)
                stopScan()
            } else {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 连接失败  status : $status  newState : $newState")
                }
                closeGatt()
                resetState()
                retryConnect(this@SoldeLioCommandService)
            }

        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // A failed descriptor write is only logged, so no start-up commands are queued and the
            // connection stays up without them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor!!.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[EVER_BUDS] - EverBUDS notify enabled.")
                    }
                    // The first of these is written at once because the queue is then empty; the
                    // other two wait for responses or the 2000 ms resend.
                    enqueueCommand(85.toByte())
                    enqueueCommand(82.toByte())
                    enqueueCommand(87.toByte())
                }
            } else {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - EverBUDS notify failed. status : $status  gatt : $gatt")
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            // Service discovery is started only here, whether or not the MTU request succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - onMtuChanged success. start to discoverServices (开始发现服务)")
                }
                gatt?.discoverServices()
            } else {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - request mtu error: status:$status")
                }
                gatt?.discoverServices()
            }
        }

        // Runs after onMtuChanged calls discoverServices.
        override fun onServicesDiscovered(gattS: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gattS, status)
            // 此广播为服务发现回调，在此获取服务中的特征值，用于发送指令
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 获取服务UUID
                val service =
                    gattS?.getService(UUID.fromString("01907856-3412-9078-5634-129078563412"))
                // 获取到服务中的一个Characteristic
                val notifyCharacteristic =
                    service?.getCharacteristic(UUID.fromString("03907856-3412-9078-5634-129078563412"))
                val characteristicLocal =
                    service?.getCharacteristic(UUID.fromString("02907856-3412-9078-5634-129078563412"))
                // Stored for writeBytes; commands can be written only from here on.
                characteristic = characteristicLocal
                gattS?.setCharacteristicNotification(notifyCharacteristic, true)
                val descriptors = notifyCharacteristic!!.descriptors
                if (descriptors.isNotEmpty()) {
                    // Writing the enable value to each descriptor triggers onDescriptorWrite,
                    // where the start-up commands are queued.
                    descriptors.forEach {
                        it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gattS?.writeDescriptor(it)
                    }
                }
            } else {
                // A failed discovery is handled the same way as a lost connection.
                closeGatt()
                resetState()
                retryConnect(this@SoldeLioCommandService)
            }
        }

    }

    /**
     * Fires 2000 ms after a write if no matching response has arrived; processQueue then writes
     * the same head again and schedules the next resend.
     */
    private val queueRunnable = Runnable {
        if (cmdQueue.isEmpty()) {
            return@Runnable
        }
        processQueue(this@SoldeLioCommandService)
    }

    companion object {
        private fun startServiceCompat(context: Context, intent: Intent) {
            // In the foreground, a foreground service is started from Android 8 on. In
            // the background, startService can throw IllegalStateException on newer Android
            // versions; it is caught and logged, so the command is dropped.
            if (Evernote.isForeground()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } else {
                try {
                    context.startService(intent)
                } catch (e: IllegalStateException) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "[EVER_BUDS] - com.obnevio.everheadset.SoldeLioCommandService.Companion.startService failed!")
                    }
                }
            }
        }

        /**
         * Routes through the private instance setter so companion code and the scan listener
         * change the counter the same way.
         */
        private fun setRetryCount(service: SoldeLioCommandService, newRetryCount: Int) {
            service.setRetryCount(newRetryCount)
        }

        private fun getRetryCount(service: SoldeLioCommandService): Int {
            return service.retryCount
        }

        /**
         * Sets state 4, clears battery info and posts the info object on the event bus so
         * subscribers see the cleared values.
         */
        internal fun resetState() {
            SoldeLioManager.getInstance().setState(4)
            SoldeLioManager.getInstance().soldeLioInfo.batteryRemainingInfo.reset()
            EventDispatcher.getDefault().post(SoldeLioManager.getInstance().soldeLioInfo)
        }

        /**
         * With the counter starting at 0 this allows three scan restarts (counts 1, 2, 3); after
         * that, or when BLE is unavailable, the service stays idle until a caller scans again.
         */
        private fun retryConnect(soldeLioService: SoldeLioCommandService) {
            if (soldeLioService.retryCount >= 3 || !soldeLioService.isBleAvailable()) {
                return
            }
            setRetryCount(
                soldeLioService,
                getRetryCount(soldeLioService) + 1
            )
            // The restart goes through an Intent back to this service, so it runs later in
            // onStartCommand rather than within the GATT callback.
            sendCommand(
                soldeLioService,
                SoldeLioCommandService.SoldeLioServiceCmd.CMD_Scan,
                null
            )
        }


        /**
         * Called after a response pops the head, and by queueRunnable for resends.
         */
        private fun processQueue(soldeLioCommandService: SoldeLioCommandService) {
            if (soldeLioCommandService.cmdQueue.isEmpty()) {
                return
            }
            soldeLioCommandService.handler.run {
                // Cancels any pending resend first so only one timer exists per head; for example,
                // a reply at 500 ms writes the next command and sets a fresh 2000 ms timer for it.
                removeCallbacks(soldeLioCommandService.queueRunnable)
                runCatching {
                    // peek() leaves the entry at the head as it is written, so it stays queued
                    // until its response arrives.
                    // Failures from the write are swallowed by runCatching.
                    soldeLioCommandService.writeBytes(soldeLioCommandService.cmdQueue.peek())
                }
            }
            // When the queue is still non-empty, the head just written gets its own resend timer.
            if (!soldeLioCommandService.cmdQueue.isEmpty()) {
                soldeLioCommandService.handler.postDelayed(
                    soldeLioCommandService.queueRunnable,
                    2000
                )
            }
        }

        /**
         * Builds a type-1 intent; a null context means nothing is sent, and data travels as a
         * Parcelable under "value" inside the "bundle" extra.
         */
        fun sendCommand(context: Context?, cmd: Int, data: Parcelable?) {
            if (context == null) {
                return
            }
            context.let {
                val intent = Intent(it, SoldeLioCommandService::class.java)
                intent.putExtra("type", 1)
                intent.putExtra("command", cmd)
                if (data != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("value", data)
                    intent.putExtra("bundle", bundle)
                }
                startServiceCompat(it, intent)
            }
        }

        /**
         * Builds a type-0 intent carrying a one-byte payload; onStartCommand ignores a command
         * byte of 0.
         */
        fun sendByteCommand(context: Context?, cmd: Byte, data: Byte) {
            val bytes = byteArrayOf(data)
            context?.let {
                val intent = Intent(it, SoldeLioCommandService::class.java)
                intent.putExtra("type", 0)
                intent.putExtra("command", cmd)
                val bundle = Bundle()
                bundle.putByteArray("value", bytes)
                intent.putExtra("bundle", bundle)
                startServiceCompat(it, intent)
            }
        }
    }


    /**
     * Used before every new connection and on every failure, so a second connection never shares
     * the old GATT object.
     */
    fun closeGatt() {
        if (gatt != null) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 开始连接前的bluetoothGatt检查，bluetoothGatt非空")
            }
        }
        gatt?.disconnect()
        // 此处尝试清除CachedServiceDiscovery
        gatt?.run {
            try {
                // refresh is looked up by reflection on the GATT object; if the lookup or call
                // throws, the trace is printed and close still runs.
                val refresh = this.javaClass.getMethod("refresh")
                refresh.invoke(this) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        gatt?.close()
        gatt = null
    }
    /**
     * 指令入队
     * */
    fun enqueueCommand(commandNo: Byte, value: ByteArray? = null) {
        // Builds the frame from SoldeLioArrayUtils.buildCommand; an empty queue means nothing is
        // in flight, so the new head is written right away.
        if (cmdQueue.isEmpty()) {
            cmdQueue.put(SoldeLioArrayUtils.buildCommand(commandNo, value))
            writeBytes(SoldeLioArrayUtils.buildCommand(commandNo, value))
        } else {
            // Otherwise the command waits behind the head; restarting the timer pushes the head's
            // next resend to 2000 ms from now.
            cmdQueue.put(SoldeLioArrayUtils.buildCommand(commandNo, value))
            handler.removeCallbacks(queueRunnable)
            handler.postDelayed(
                queueRunnable,
                2000
            )
        }
    }

    /**
     * Sets the characteristic value and asks the GATT to write it, then logs the bytes as
     * uppercase hex pairs; without a characteristic nothing is written or logged.
     */
    private fun writeBytes(value: ByteArray) {
        characteristic?.run {
            this.value = value
            gatt?.writeCharacteristic(this)
            var valueTmp = ""
            this.value.forEach {
                val b: Byte = it
                valueTmp += "%02X".format(b)
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - traceBUDS command  发送命令 >>>>>>>>>>> $valueTmp  (state : ${SoldeLioManager.getInstance().state.getValue()})")
            }
        }
    }

    /**
     * Safe to call with no scan running; onConnectionStateChange, the scan listener, onDestroy and
     * CMD_UPDATE_STATE all use it.
     */
    fun stopScan() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 停止扫描")
        }
        bleScanner?.stopScan()
    }

    /**
     * The scanner filters on the service UUID also used for discovery and stops after 15000 ms.
     */
    init {
        bleScanner = BleScanner(
            this, BleScanner.Builder().apply {
                setListener(object : ScanListener {
                    override fun onDeviceFound(
                        device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?
                    ) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, """[EVER_BUDS] - 扫描结果 : ${device.address} ${device.name} ${SoldeLioManager.getInstance().state.getValue()} ${TextUtils.equals(SoldeLioManager.getInstance().soldeLioDevice.equipmentId, device.address)} recycle : ${SoldeLioManager.getInstance().soldeLioDevice.recycled}""")
                        }
                        // A hit while state is 2 or 1 just ends the scan so no second connection
                        // starts.
                        if (SoldeLioManager.getInstance()
                                .isState(2) ||
                            SoldeLioManager.getInstance()
                                .isState(1)
                        ) {
                            stopScan()
                            return
                        }
                        // Only the stored equipmentId is accepted, and only while recycled is
                        // false. The connection decision is then handed to
                        // SoldeLioProfileListener.
                        if (TextUtils.equals(
                                SoldeLioManager.getInstance().soldeLioDevice.equipmentId,
                                device.address
                            ) && !SoldeLioManager.getInstance().soldeLioDevice.recycled
                        ) {

                            // Scanning ends before the profile proxy request so no further hits
                            // start parallel requests.
                            stopScan()
                            val soldeLioService = this@SoldeLioCommandService
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods command service is connect  判断是否连接系统耳机")
                            }
                            SoldeLioManager.getInstance().requestProfileProxy(
                                Evernote.getAppContext(),
                                SoldeLioProfileListener(device, soldeLioService)
                            )
                        }
                    }

                    // Errors while state is 2 are ignored apart from stopping the scan and
                    // clearing retries.
                    override fun onScanError(e: ScanError) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_BUDS] - ever pods command service blescan error:${e.getMessage()}")
                        }

                        if (SoldeLioManager.getInstance()
                                .isState(2)
                        ) {
                            stopScan()
                            setRetryCount(0)
                            if (Logger.isLoggable(Log.ERROR, null)) {
                                Logger.log(
                                    Log.ERROR, null, null,
                                    "[EVER_BUDS] - ever pods command service scan fail but ble is connect ,return"
                                )
                            }
                            return
                        }
                        // Allows three restarts: counts 0, 1 and 2 each add one and rescan, and an
                        // error at count 3 resets the counter and the shared state and gives up.
                        if (getRetryCount(this@SoldeLioCommandService) >= 3) {
                            setRetryCount(0)
                            resetState()
                            return
                        } else {
                            setRetryCount(
                                this@SoldeLioCommandService,
                                getRetryCount(this@SoldeLioCommandService) + 1
                            )
                            sendCommand(
                                this@SoldeLioCommandService,
                                SoldeLioCommandService.SoldeLioServiceCmd.CMD_Scan,
                                null
                            )
                        }
                    }
                })
                addUuid("01907856-3412-9078-5634-129078563412")
                setTimeoutMillis(15000)
            }
        )
    }
    /**
     * Values for the "command" extra of type-1 intents; 0 is never used, and onStartCommand treats
     * it as no command.
     */
    object SoldeLioServiceCmd {
        const val CMD_Scan: Int = 1
        const val CMD_CONNECT: Int = 2
        const val CMD_DISCONNECT: Int = 3
        const val CMD_UPDATE_STATE: Int = 4
        const val ACTION_NOTIFY_ON: Int = 5
        const val ACTION_NOTIFY_OFF: Int = 6
    }


    /**
     * Start-only service; nothing can bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }



    override fun onCreate() {
        super.onCreate()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - EverBUDS 耳机service onCreate ")
        }
    }

    /**
     * runCatching covers the case where the receiver was never registered, because onStartCommand
     * never ran, and any failure of stopForeground.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - EverBUDS 耳机service onDestroy ")
        }
        kotlin.runCatching {
            unregisterReceiver(logoutReceiver)
            stopForeground(true)
        }
        closeGatt()
        stopScan()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Runs first on every start, which covers starts made through startForegroundService.
        startForeground(
            R.id.notification_audio,
            NotificationUtil.buildSoldeLioNotification(this)
        )
        // A null intent carries no command, so nothing is dispatched and the receiver is not
        // registered.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId)
        }

        // A missing "type" extra counts as 0, the byte-command path.
        when (intent.getIntExtra("type", 0)) {
            0 -> {
                val cmd = intent.getByteExtra("command", 0)
                // A command byte of 0 is dropped before anything is queued.
                if (cmd.toInt() == 0) {
                    return super.onStartCommand(intent, flags, startId)
                }
                val deviceBundle = intent.getBundleExtra("bundle")
                enqueueCommand(cmd, deviceBundle?.getByteArray("value"))
            }
            else -> {
                val cmd = intent.getIntExtra("command", 0)
                if (cmd == 0) {
                    return super.onStartCommand(intent, flags, startId)
                }

                when (cmd) {
                    // No scan starts while the stored device is marked recycled.
                    SoldeLioServiceCmd.CMD_Scan -> {
                        if (!SoldeLioManager.getInstance().soldeLioDevice.recycled) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 开始扫描")
                            }
                            bleScanner?.startScan()
                        }
                    }
                    SoldeLioServiceCmd.CMD_CONNECT -> {
                        val deviceBundle = intent.getBundleExtra("bundle")
                        val device: BluetoothDevice? =
                            deviceBundle?.getParcelable("value")
                        // Any old connection is closed first, so gatt holds only the new attempt's
                        // object.
                        closeGatt()
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - 开始连接 device:$device")
                        }
                        // Uses the LE transport where the API allows it; autoConnect is false, so
                        // a connection that does not come up reaches onConnectionStateChange as a
                        // failure and takes the retry path.
                        val bluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            device?.connectGatt(baseContext, false, gattCallback,
                                BluetoothDevice.TRANSPORT_LE)
                        } else {
                            device?.connectGatt(baseContext, false, gattCallback)!!
                        }
                        gatt = bluetoothGatt
                        if (bluetoothGatt == null) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - device connectGatt 连接失败！！！！")
                            }
                        } else {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - device connectGatt 连接成功！！！！bluetoothGatt:$gatt")
                            }
                        }

                    }
                    // Closes the connection without a rescan, unlike the failure paths, and posts
                    // the reset state.
                    SoldeLioServiceCmd.CMD_DISCONNECT -> {
                        closeGatt()
                        resetState()
                    }
                    SoldeLioServiceCmd.CMD_UPDATE_STATE -> {
                        stopScan()
                    }
                    // Turns local notification delivery on again for the existing connection
                    // without writing the descriptor.
                    SoldeLioServiceCmd.ACTION_NOTIFY_ON -> {
                        val service =
                            gatt?.getService(
                                UUID.fromString("01907856-3412-9078-5634-129078563412")
                            )
                        // 获取到服务中的一个Characteristic
                        val notifyCharacteristic =
                            service?.getCharacteristic(
                                UUID.fromString("03907856-3412-9078-5634-129078563412")
                            )
                        val setResult = gatt?.setCharacteristicNotification(
                            notifyCharacteristic,
                            true
                        )
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - ACTION_NOTIFY_ON $setResult")
                        }
                    }
                    // Turns local notification delivery off; responses then stop reaching
                    // onCharacteristicChanged, so queued commands are only resent by the timer.
                    SoldeLioServiceCmd.ACTION_NOTIFY_OFF -> {
                        val service =
                            gatt?.getService(
                                UUID.fromString("01907856-3412-9078-5634-129078563412")
                            )
                        val notifyCharacteristic =
                            service?.getCharacteristic(
                                UUID.fromString("03907856-3412-9078-5634-129078563412")
                            )
                        val setResult =
                            gatt?.setCharacteristicNotification(notifyCharacteristic, false)
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - ACTION_NOTIFY_OFF $setResult")
                        }
                    }

                }
            }
        }
        // 注册logout done 广播
        val filter = IntentFilter("com.obnevio.action.LOGOUT_DONE.V2")
        // Runs after every dispatched intent that was not dropped.
        registerReceiver(logoutReceiver, filter)
        return super.onStartCommand(intent, flags, startId)
    }



}
