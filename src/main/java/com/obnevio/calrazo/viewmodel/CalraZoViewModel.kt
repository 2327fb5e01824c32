/*
 * Connects a BLE recording device to the UI: it scans for devices, binds to CalraZoBleGattService
 * through serviceConnection, builds outgoing commands as byte frames, and turns device responses
 * into LiveData updates. Call order matters: connectGatt and every send method go through
 * mBleGattService or mRequestSenderThread, and both are set only in onServiceConnected, so before
 * the bind those calls do nothing or return false. Connection progress arrives through
 * mBleGattCallback, which keeps mConnectState and connectStateLiveData in step, and raw
 * notification bytes are passed on to the request sender. The inner ResponseActionEventOwner has
 * one handler per response code, tagged by @CalraZoAnnotation. These handlers share baseInfo and
 * recordStatus and post the same instances again after each change. Every outgoing frame starts
 * with 0xa0, then the command byte, then a length byte.
 */
package com.obnevio.calrazo.viewmodel

import actionevent.AudioFileListActionEvent
import actionevent.AudioFileListActionEventListener
import actionevent.AudioInfoActionEventListener
import actionevent.BaseInfoActionEventListener
import actionevent.FileActionEventListener
import actionevent.FileIdActionEvent
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.util3.AppUtils
import app.bluetooth2.BleScanner
import app.bluetooth2.ScanError
import app.bluetooth2.ScanListener
import com.evernote.ui.note.nativehistory.NativeHistoryRunnable
import com.obnevio.everheadset.translate.unpeek.UnPeekLiveData
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.annotation.CalraZoAnnotation
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.calrazo.bean.CalraZoBaseInfo
import com.obnevio.calrazo.bean.RecordStatusBean
import com.obnevio.calrazo.ble.CalraZoBleGattService
import com.obnevio.calrazo.ble.GattEventListener
import com.obnevio.calrazo.ble.GattRequestSender
import com.obnevio.calrazo.ble.ThreadedRequestSender
import com.obnevio.calrazo.dataparser.AudioParser as AudioFileInfoParser
import com.obnevio.calrazo.dataparser.BigEndianReader
import com.obnevio.calrazo.dataparser.CommandCodeParser
import com.obnevio.calrazo.dataparser.TextParser
import com.obnevio.calrazo.helper.CalraZoDispatcher
import com.obnevio.calrazo.sync.AudioSyncListener
import com.obnevio.calrazo.sync.OfflineAudioSync
import com.obnevio.calrazo.upgrade.UpgradeListener as FirmwareTransferCallback
import com.obnevio.calrazo.upgrade.FirmwareUpgrader
import com.obnevio.calrazo.util.isBleAvailable
import com.obnevio.calrazo.util.toRealtimeFileName
import app.util2.DateUtils2
import marker.pen.RalveRixType
import logging3.Timber as AppLogger
import java.io.File
import java.nio.ByteBuffer

/**
 * The scanner and the dispatcher listeners are set up once, in init. A connection needs
 * serviceConnection to be bound by the caller first.
 */
class CalraZoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Whether the current connection was started from a scan result.
     */
    var isFromScanResult = false
        private set
    /**
     * Read only in onServiceConnected. To decide whether a bind reconnects on its own, it must be
     * set through setAutoReconnect before the service binds. setActive(false) switches it off.
     */
    private var isAutoReconnect = false
    /**
     * Overwritten by each connectGatt call. Together with isFromScanResult, it decides whether
     * onServicesReady schedules the delayed runnable.
     */
    private var isRediscoverAfterConnect = true

    /**
     * Connection state: -1 reset, 1 scan error, 2 connect failed, 3 services discovered,
     * 4 connecting or connected, 5 scan stopped.
     */
    var mConnectState = -1
        private set

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null,
     * connectGatt, disconnectGatt and closeGatt do nothing, and isBleReady returns false.
     */
    private var mBleGattService: CalraZoBleGattService? = null
    /**
     * A new instance replaces this one on every bind. All send helpers go through it and skip
     * sending while it is null.
     */
    private var mRequestSenderThread: ThreadedRequestSender? = null

    /**
     * Written only by onAudioStatus.
     */
    val isRecordingAudio: MutableLiveData<Boolean> = MutableLiveData(false)

    private var bleScanner: BleScanner? = null
    /**
     * Passed to OfflineAudioSync as its per-file check. Each call sends a 0x70 frame for that name
     * and returns the sender's result, or false when no sender exists yet.
     */
    private val fileExistingChecker: (String) -> Boolean = { fileName: String -> sendFileDeleteCommand(fileName) }

    /**
     * Builds the frame [0xa0, 0x70, length, 1, four zero bytes, name bytes], so the buffer is the
     * name length plus 8.
     */
    fun sendFileDeleteCommand(fileName: String): Boolean {
        val fileNameByteArray = fileName.toByteArray()
        val tempBuffer = ByteArray(fileNameByteArray.size + 8)
        tempBuffer[0] = 0xa0.toByte()
        tempBuffer[1] = 0x70.toByte()
        // The length counts the type byte, the four zero bytes and the name. A 6-byte name gives 1
        // + 4 + 6 = 11. toByte keeps only the low 8 bits, so names longer than 250 bytes wrap
        // around.
        tempBuffer[2] = (fileNameByteArray.size + 5).toByte()
        tempBuffer[3] = 1.toByte()
        // A new buffer is already zeroed, and the put writes zero again, so bytes 4 to 7 of the
        // frame are always zero.
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.put(0, 0.toByte())
        val fileLengthByteArray = byteBuffer.array()
        System.arraycopy(fileLengthByteArray, 0, tempBuffer, 4, fileLengthByteArray.size)
        System.arraycopy(fileNameByteArray, 0, tempBuffer, 8, fileNameByteArray.size)

        // Uses send rather than sendAsync, so the caller gets a Boolean result. It returns false
        // when no service has been bound yet.
        val requestSender = mRequestSenderThread ?: return false
        return requestSender.send(0x70.toByte(), tempBuffer)
    }

    private val mScanListener = object : ScanListener {
        // Each reported device is posted on its own. postValue can be called from any thread.
        override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - blescan device:" + device.address)
            }
            deviceScanLiveData.postValue(device)
        }

        override fun onScanError(error: ScanError) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[EVER_PIN] - blescan error:" + error.getMessage())
            }
            // Posts state 1 but leaves mConnectState unchanged, so a scan error has no effect on
            // isBleReady.
            connectStateLiveData.postValue(1)
        }

    }

    /**
     * 用以发现设备过程中刷新列表
     */
    val deviceScanLiveData: UnPeekLiveData<BluetoothDevice> by lazy { UnPeekLiveData<BluetoothDevice>() }
    /**
     * Carries the same codes as mConnectState. Code 5 is only posted here, by
     * resetConnectStateFromBleScanner, and is never stored in mConnectState.
     */
    val connectStateLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    /**
     * A single mutable instance that the version, id and capacity handlers fill in one field at a
     * time. Each post sends this same object.
     */
    val baseInfo: CalraZoBaseInfo by lazy { CalraZoBaseInfo() }
    val baseInfoLiveData: MutableLiveData<CalraZoBaseInfo> by lazy { MutableLiveData<CalraZoBaseInfo>() }
    /**
     * Reused by onSearchAudioFile. The list posted to observers is this instance, and it is
     * cleared when the next batch ends.
     */
    private val offlineAudioFiles: ArrayList<AudioFileInfo> by lazy { ArrayList<AudioFileInfo>() }
    val offlineAudioFileListLiveData: MutableLiveData<ArrayList<AudioFileInfo>> by lazy { MutableLiveData<ArrayList<AudioFileInfo>>() }
    val deleteResultLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    private val responseActionEventOwner by lazy { ResponseActionEventOwner() }
    val recordStatusLiveData: MutableLiveData<RecordStatusBean> by lazy { MutableLiveData<RecordStatusBean>() }
    /**
     * One shared bean. The record handlers change its status and file name, and then post it
     * again.
     */
    private val recordStatus: RecordStatusBean by lazy { RecordStatusBean() }
    val fileIdListLiveData: MutableLiveData<ArrayList<Long>> by lazy { MutableLiveData<ArrayList<Long>>() }
    val realTimeMarkLiveData: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val firmwareUpgradeLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val indicatorStatusLiveData: MutableLiveData<Byte> by lazy { MutableLiveData<Byte>() }

    init {
        val scannerBuilder = BleScanner.Builder()
        scannerBuilder.setListener(mScanListener)
        // Scanning is filtered to devices advertising this service UUID, with a 60 000 ms timeout.
        scannerBuilder.addUuid("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        scannerBuilder.setTimeoutMillis(60_000L)
        bleScanner = BleScanner(application.applicationContext, scannerBuilder)

        // Four listeners are added to the dispatcher each time this view model is built. Only the
        // file-id and file-list listeners get callbacks that post to LiveData.
        CalraZoDispatcher.run {
            addListener(BaseInfoActionEventListener())
            addListener(AudioInfoActionEventListener())
            addListener(FileActionEventListener(object :FileIdActionEvent{
                override fun onIds(fileIdList: ArrayList<Long>) {
                    fileIdListLiveData.postValue(fileIdList)
                }
            }))
            addListener(AudioFileListActionEventListener(object :AudioFileListActionEvent{
                override fun onList(fileList: ArrayList<AudioFileInfo>) {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[EVER_PIN] - ###### offlineAudioFileListLiveData == ${fileList.size}")
                    }
                    // offlineAudioFileListLiveData is also fed by onSearchAudioFile, so observers
                    // receive lists from both paths.
                    offlineAudioFileListLiveData.postValue(fileList)
                }
            }))
        }

    }

    /**
     * 去连接周围的设备
     */
    fun connectGatt(deviceAddress: String, fromScanResult: Boolean, sourceType: RalveRixType,rediscoverSettingAfterConnect:Boolean = true) {
        // Scanning stops first. The flags that onServicesReady reads are stored before connect is
        // called, because discovery is reported later through mBleGattCallback.
        bleScanner?.stopScan()
        isFromScanResult = fromScanResult
        isRediscoverAfterConnect = rediscoverSettingAfterConnect
        // sourceType is written to baseInfo even when no service is bound and the connect below is
        // skipped.
        baseInfo.sourceType = sourceType
        DateUtils2.logD(
                "connectGatt deviceAddress:" + deviceAddress + " sourceType:" + sourceType.name + " fromScanResult:" + fromScanResult + " rediscoverSettingAfterConnect:" + rediscoverSettingAfterConnect)
        mBleGattService?.connect(
                deviceAddress,
                fromScanResult, sourceType)
    }

    fun disconnectGatt() {
        // Delegates to the service's close().
        mBleGattService?.close()
    }

    fun closeGatt() {
        // Delegates to the service's disconnectGatt().
        mBleGattService?.disconnectGatt()
    }

    fun isBleReady(): Boolean {
        // Ready means services discovered (state 3) and a device type that AppUtils reports as
        // CalraZo Plus.
        if(mConnectState != 3){
            return false
        }
        val deviceType = mBleGattService?.deviceType ?: return false
        return AppUtils.isCalraZoPlus(deviceType)
    }

    fun resetFromScanResult() {
        isFromScanResult = false
    }

    fun setAutoReconnect(isAutoReconnect: Boolean) {
        this.isAutoReconnect = isAutoReconnect
    }

    /**
     * Whether a screen still uses this view model. Going inactive stops any running scan and
     * switches auto-reconnect off, so a later service bind does not connect again.
     */
    fun setActive(active: Boolean) {
        if (!active) {
            bleScanner?.stopScan()
            isAutoReconnect = false
        }
    }

    private val mBleGattCallback = object : GattEventListener {
        override fun onConnected() {
            // Unlike onConnecting, this only stores state 4 and posts nothing.
            mConnectState = 4
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - calrazo action_gatt_connected currentThread:${Thread.currentThread().name}")
            }
        }

        override fun onConnectFailed() {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - calrazo action_gatt_disconnected currentThread:${Thread.currentThread().name}")
            }
            // Both the LiveData and the field move to 2. isBleReady returns false from here until
            // services are discovered again.
            connectStateLiveData.postValue(2)
            mConnectState = 2
        }

        override fun onWriteComplete(data: ByteArray?) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[EVER_PIN] - calrazo write callback!")
            }
        }

        override fun onConnecting() {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - calrazo action_gatt_connecting currentThread:${Thread.currentThread().name}")
            }
            connectStateLiveData.postValue(4)
            mConnectState = 4
        }

        override fun onServicesReady() {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - calrazo action_gatt_discovered currentThread:${Thread.currentThread().name}")
            }
            connectStateLiveData.postValue(3)
            mConnectState = 3
            // The runnable is scheduled only when connectGatt came from a scan result with
            // rediscoverSettingAfterConnect true. It runs on the main looper after 1000 ms.
            // Auto-reconnect passes fromScanResult false, so it never triggers this.
            if (isFromScanResult && isRediscoverAfterConnect) {
                Handler(Looper.getMainLooper()).postDelayed(NativeHistoryRunnable(this@CalraZoViewModel, 1), 1000L)
            }
            // The flag is cleared on every discovery, so a later discovery without a new
            // scan-based connectGatt schedules nothing.
            resetFromScanResult()
        }

        override fun onDataReceived(bytes: ByteArray) {
            // Notification bytes are handed to the current request sender. They are dropped while
            // no sender exists.
            mRequestSenderThread?.write(bytes)
        }

    }

    val serviceConnection: ServiceConnection = object : ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder must be CalraZoBleGattService.LocalBinder; any other binder makes this
            // cast throw.
            mBleGattService = (service as CalraZoBleGattService.LocalBinder).getOwner()
            mBleGattService?.setListener(mBleGattCallback)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - ever_pin onServiceConnected mScanBleService = $mBleGattService")
            }
            // A new sender is created on every bind. It is built around the service and
            // responseActionEventOwner, whose @CalraZoAnnotation cmd values tag each response
            // handler below.
            mRequestSenderThread = ThreadedRequestSender(
                    GattRequestSender(mBleGattService, responseActionEventOwner)
            )
            // Create the shared device info on first use
            if (CalraZoDeviceInfo.instance == null) {
                // The second null check inside the lock stops two concurrent binds from each
                // creating an instance.
                synchronized(CalraZoDeviceInfo::class.java) {
                    if (CalraZoDeviceInfo.instance == null) {
                        CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                    }
                }
            }
            val instance = CalraZoDeviceInfo.instance!!

            val activeDevice = instance.getActiveDevice()
            val equipmentId = activeDevice.equipmentId
            // Reconnecting on its own needs four things: a stored equipment id, an active device
            // that is not recycled, auto-reconnect switched on, and BLE available.
            if (!equipmentId.isNullOrEmpty() && !activeDevice.recycled && isAutoReconnect) {
                if (application.applicationContext.isBleAvailable()) {
                    // Passes fromScanResult false and leaves the default rediscover flag, so
                    // onServicesReady schedules no runnable for this reconnect.
                    connectGatt(equipmentId, false, activeDevice.sourceType())
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - ever_pin onServiceDisconnected mBleGattService = $mBleGattService")
            }
            // The listener is detached before the reference is dropped. mRequestSenderThread is
            // kept until the next bind replaces it.
            mBleGattService?.setListener(null)
            mBleGattService = null
        }

    }


    /**
     * Sends a frame with no payload and length 0. For example, command 87 gives [0xa0, 0x57, 0].
     */
    fun sendSimpleCommand(command: Byte) {
        val data = byteArrayOf(0xa0.toByte(), command, 0)
        mRequestSenderThread?.sendAsync(command, data)
    }

    fun sendStringCommand(command: Byte, eventId: Byte, stringParams: String) {
        val data: ByteArray
        // TextUtils.isEmpty is true for an empty string. In that case eventId is not sent, and the
        // frame has length 0.
        if (TextUtils.isEmpty(stringParams)) {
            data = byteArrayOf(0xa0.toByte(), command, 0)
        } else {
            val paramsByte = stringParams.toByteArray()
            data = ByteArray(4 + paramsByte.size)
            data[0] = 0xa0.toByte()
            data[1] = command
            // The length counts eventId plus the payload. Command c, event e and "hi" give [0xa0,
            // c, 3, e, 'h', 'i'].
            data[2] = (1 + paramsByte.size).toByte()
            data[3] = eventId
            System.arraycopy(paramsByte, 0, data, 4, paramsByte.size)
        }
        mRequestSenderThread?.sendAsync(command, data)
    }

    fun sendCommandWithValue(command: Byte, params: Byte) {
        // Always 4 bytes with length 1. Command -127 and value 0 give [0xa0, 0x81, 1, 0].
        val data = byteArrayOf(0xa0.toByte(), command, 1, params)
        mRequestSenderThread?.sendAsync(command, data)
    }

    fun sendTextCommand(command: Byte, params: String) {
        val paramsByte = params.toByteArray()
        val data = ByteArray(3 + paramsByte.size)
        data[0] = 0xa0.toByte()
        data[1] = command
        // Here the length is the payload size alone, with no event byte. "abc" gives [0xa0, c, 3,
        // 'a', 'b', 'c'], and "" gives [0xa0, c, 0].
        data[2] = paramsByte.size.toByte()
        System.arraycopy(paramsByte, 0, data, 3, paramsByte.size)
        mRequestSenderThread?.sendAsync(command, data)
    }

    fun sendInstallFlag() {
        val requestSender = mRequestSenderThread
        if (requestSender != null) {
            // The buffer holds exactly four bytes: [0xa0, 0x84, 1, 0xa0].
            val packageBuffer = ByteBuffer.allocate(4)
            packageBuffer.put(0xa0.toByte())
            packageBuffer.put(0x84.toByte())
            packageBuffer.put(1.toByte())
            // The binary string of 160 is only logged; it does not change the frame.
            val installFlag = Integer.toBinaryString(160)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[EVER_PIN] - installFlag result $installFlag")
            }
            // 160.toByte() is -96, the same bit pattern as 0xa0.
            packageBuffer.put(160.toByte())
            // 0x84 as a signed byte is -124, the same code that onFirmwareDataTransfer is tagged
            // with. The Boolean result of send is ignored.
            requestSender.send(0x84.toByte(), packageBuffer.array())
        }
    }

    fun startScan() {
        bleScanner?.startScan()
    }

    fun resetConnectState() {
        // Both the field and the LiveData go back to -1, so isBleReady returns false afterwards.
        mConnectState = -1
        connectStateLiveData.postValue(-1)
    }


    fun startFirmwareUpgrade(requestCode: Int, upgradeFile: File, authToken: Long, firmwareTransferCallback: FirmwareTransferCallback) {
        // With no sender bound, this returns without calling FirmwareUpgrader, so
        // firmwareTransferCallback is never invoked.
        val requestSender = mRequestSenderThread ?: return
        // requestCode keeps only its low 8 bits. Device replies then arrive through
        // onFirmwareDataTransfer (-124) and onStartFirmWareUpGrade (-125).
        FirmwareUpgrader.startUpgrade(requestCode.toByte(), upgradeFile, authToken, requestSender, firmwareTransferCallback)
    }

    fun resetConnectStateFromBleScanner(isStopGatt:Boolean){
        // Posts 5 only when isStopGatt is true. mConnectState keeps its value either way.
        bleScanner?.stopScan()
        if(isStopGatt){
            connectStateLiveData.postValue(5)
        }
    }

    fun syncOfflineAudioFiles(list: List<AudioFileInfo>, listener: AudioSyncListener, syncTime: Long) {
        // toMutableList gives OfflineAudioSync its own list, so changes made during the sync do
        // not touch the caller's list.
        OfflineAudioSync.startSync(list.toMutableList(), listener, fileExistingChecker, syncTime)
    }

    @Keep
    inner class ResponseActionEventOwner {

        @CalraZoAnnotation(cmd = -128)
        fun onRemoteDeviceStartRecord(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onRemoteDeviceStartRecord")
            }
            // A null or empty payload leaves recordStatus and its observers unchanged.
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val fileName = TextParser.decode(bytes)
            recordStatus.recordStatus = (-128).toByte()
            // The decoded device name goes through toRealtimeFileName with the opus extension
            // before it is stored.
            val realTileFileName = toRealtimeFileName(fileName, "opus")
            recordStatus.recordFileName = realTileFileName
            recordStatusLiveData.postValue(recordStatus)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - remote device start record command record file name is $realTileFileName")
            }
        }

        @CalraZoAnnotation(cmd = -127)
        fun onRemoteDeviceStopRecord(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onRemoteDeviceStopRecord")
            }
            // There is no payload check here: every -127 response stops local recording and is
            // answered with [0xa0, 0x81, 1, 0].
            recordStatus.recordStatus = (-127).toByte()
            recordStatusLiveData.postValue(recordStatus)
            AudioRecorder.stopRecording()
            sendCommandWithValue((-127).toByte(), 0.toByte())
        }


        @CalraZoAnnotation(cmd = 78)
        fun onBluetoothFirmwareVersion(bytes: ByteArray?) {
            var bluetoothVersion: Long? = null
            // Only null is skipped here. An empty array is still passed to the reader.
            if (bytes != null) {
                bluetoothVersion = BigEndianReader.readUnsigned(bytes)
            }
            if (bluetoothVersion != null) {
                baseInfo.deviceBlueFirmwareVersion = bluetoothVersion
                baseInfoLiveData.postValue(baseInfo)
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - bluetoothFirmwareVersion:$bluetoothVersion")
            }
        }

        @CalraZoAnnotation(cmd = 82)
        fun onFirmwareVersion(bytes: ByteArray?) {
            var deviceFirmwareVersion: String? = null
            if (bytes != null) {
                deviceFirmwareVersion = TextParser.decode(bytes)
            }
            if (deviceFirmwareVersion != null) {
                baseInfo.deviceFirmwareVersion = deviceFirmwareVersion
                baseInfoLiveData.postValue(baseInfo)
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - deviceFirmWareVersion:$deviceFirmwareVersion")
            }
        }

        @CalraZoAnnotation(cmd = 80)
        fun onDeviceId(bytes: ByteArray?) {
            var deviceId: String? = null
            if (bytes != null) {
                deviceId = TextParser.decode(bytes)
            }
            // The field is updated only when decoding produced a non-null string.
            if (deviceId != null) {
                baseInfo.deviceId = deviceId
                baseInfoLiveData.postValue(baseInfo)
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - deviceId:$deviceId")
            }
        }

        @CalraZoAnnotation(cmd = 85)
        fun onBatteryAvailableCapacity(bytes: ByteArray?) {
            // The battery and both capacity handlers ignore null or empty payloads and read the
            // rest as an unsigned big-endian value.
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val batteryAvailableCapacity = BigEndianReader.readUnsigned(bytes)
            baseInfo.batteryInfo = batteryAvailableCapacity
            baseInfoLiveData.postValue(baseInfo)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - batteryAvailableCapacity:$batteryAvailableCapacity")
            }
        }

        @CalraZoAnnotation(cmd = 83)
        fun onDeviceTotalCapacity(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val totalDeviceCapacity = BigEndianReader.readUnsigned(bytes)
            baseInfo.totalCapacity = totalDeviceCapacity
            baseInfoLiveData.postValue(baseInfo)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - totalDeviceCapacity:$totalDeviceCapacity")
            }
        }

        @CalraZoAnnotation(cmd = 84)
        fun onDeviceAvailableCapacity(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }

            val availableDeviceCapacity = BigEndianReader.readUnsigned(bytes)
            baseInfo.availableCapacity = availableDeviceCapacity
            baseInfoLiveData.postValue(baseInfo)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - availableDeviceCapacity:$availableDeviceCapacity")
            }
        }

        @CalraZoAnnotation(cmd = 86)
        fun onAudioStatus(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }

            val commandCode = CommandCodeParser.getCommandCode(bytes)
            // Code 1 posts true. Every other code, including failures, posts false.
            isRecordingAudio.postValue(commandCode == 1.toByte())
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - audioStatus:$commandCode")
            }

        }
        @CalraZoAnnotation(cmd = -124)
        fun onFirmwareDataTransfer(bytes: ByteArray?) {
            FirmwareUpgrader.onReceiveData(bytes)
        }

        @CalraZoAnnotation(cmd = -125)
        fun onStartFirmWareUpGrade(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onStartFirmWareUpGrade")
            }
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val commandCode = CommandCodeParser.getCommandCode(bytes)
            // Code 0 posts true. Any other code posts false, so observers see both outcomes.
            if (commandCode == 0.toByte()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 启动固件升级成功")
                }
                firmwareUpgradeLiveData.postValue(true)
            } else {
                firmwareUpgradeLiveData.postValue(false)
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 启动固件升级失败")
                }
            }
        }

        @CalraZoAnnotation(cmd = 92)
        fun onContinueStatus(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val continueResult = CommandCodeParser.getCommandCode(bytes)

            // The continue, pause and stop handlers treat code 0 as success. On failure they only
            // log, and recordStatus stays as it was.
            if (continueResult == 0.toByte()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 继续录音成功")
                }
                recordStatus.recordStatus = 92.toByte()
                recordStatusLiveData.postValue(recordStatus)
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 继续录音失败")
                }
            }
        }

        @CalraZoAnnotation(cmd = 91)
        fun onPauseStatus(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val pauseResult = CommandCodeParser.getCommandCode(bytes)

            if (pauseResult == 0.toByte()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 暂停录音成功")
                }

                recordStatus.recordStatus = 91.toByte()
                recordStatusLiveData.postValue(recordStatus)
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 暂停录音失败")
                }
            }
        }

        @CalraZoAnnotation(cmd = 89)
        fun onStopStatus(bytes: ByteArray?) {
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val stopResult = CommandCodeParser.getCommandCode(bytes)

            if (stopResult == 0.toByte()) {

                recordStatus.recordStatus = 89.toByte()
                recordStatusLiveData.postValue(recordStatus)
                // Local recording stops only after the device confirms the stop with code 0.
                AudioRecorder.stopRecording()
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 停止录音成功")
                }
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - 停止录音失败")
                }
            }
        }


        @CalraZoAnnotation(cmd = 88)
        fun onDeleteAllFile(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - on delete all file!")
            }
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val deleteResult = CommandCodeParser.getCommandCode(bytes)
            if (deleteResult == 0.toByte()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - on delete all file success")
                }
                // After a successful delete-all, the simple frame [0xa0, 0x57, 0] is sent at once.
                sendSimpleCommand(87.toByte())
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - on delete all file fail")
                }
            }
        }

        @CalraZoAnnotation(cmd = 98)
        fun onSearchAudioFile(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - ###### file size:${AudioFileInfoParser.getAudioFileList().size} copy and post fileList to UI and clear src fileList")
            }
            if (bytes == null || bytes.isEmpty()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - error: file data is empty")
                }
                return
            }
            // File info arrives as a series of responses. Each one is parsed and added to the
            // parser's list until a payload whose first byte is 0x08 ends the batch.
            if (bytes[0] == 0x08.toByte()) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - file size:${AudioFileInfoParser.getAudioFileList().size} copy and post fileList to UI and clear src fileList")
                }
                offlineAudioFiles.clear()
                // The entries are copied before the source list is cleared. If the batch ended
                // with no entries, an empty list is posted.
                offlineAudioFiles.addAll(AudioFileInfoParser.getAudioFileList())
                offlineAudioFileListLiveData.postValue(offlineAudioFiles)
                AudioFileInfoParser.getAudioFileList().clear()
            } else {
                val fileInfo = AudioFileInfoParser.parseAudioFileInfo(bytes)

                AudioFileInfoParser.getAudioFileList().add(fileInfo)
            }
        }

        @CalraZoAnnotation(cmd = 99)
        fun onDeleteFile(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - delete offline file response!")
            }
            if (bytes == null || bytes.isEmpty()) {
                // A missing payload counts as a failed delete. Otherwise only code 0 posts true.
                deleteResultLiveData.postValue(false)
                return
            }
            val deleteResult = CommandCodeParser.getCommandCode(bytes)

            deleteResultLiveData.postValue(deleteResult == 0.toByte())
        }

        @CalraZoAnnotation(cmd = -126)
        fun onRealTimeMarkInfo(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onRealTimeMarkInfo")
            }
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            // The payload is parsed by the shared lazily created reader, and the result is posted
            // as is.
            val mark = BigEndianReader.instanceLazy.parseBytes(bytes)
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onRealTimeMarkInfo mark:$mark")
            }
            realTimeMarkLiveData.postValue(mark)
        }
        @CalraZoAnnotation(cmd = 105)
        fun onIndicatorStatusChanged(bytes: ByteArray?) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - onIndicatorStatusChanged!")
            }
            if (bytes == null || bytes.isEmpty()) {
                return
            }
            val indicatorStatus = CommandCodeParser.getCommandCode(bytes)

            // The raw code byte is posted with no mapping.
            indicatorStatusLiveData.postValue(indicatorStatus)
        }

    }


}
