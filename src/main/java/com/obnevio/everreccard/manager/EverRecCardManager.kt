package com.obnevio.everreccard.manager

import android.content.Context
import app.bluetooth.BluetoothService
import debug.DebugLog
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardAsrCapability
import com.obnevio.everreccard.helper.EverRecCardOfflineSyncHelper
import com.obnevio.everreccard.helper.EverRecCardReconnectMergeHelper
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.helper.EverRecCardUtils
import com.obnevio.everreccard.helper.RealtimeAsrHelper
import com.obnevio.everreccard.protocol.AudioFileInfo
import com.obnevio.everreccard.protocol.BatteryResponse
import com.obnevio.everreccard.protocol.CapacityResponse
import com.obnevio.everreccard.protocol.ConnectResponse
import com.obnevio.everreccard.protocol.DeleteFileResponse
import com.obnevio.everreccard.protocol.DeviceRecordState
import com.obnevio.everreccard.protocol.DeviceRecordStateResponse
import com.obnevio.everreccard.protocol.FileListResponse
import com.obnevio.everreccard.protocol.FileTransferResponse
import com.obnevio.everreccard.protocol.PNoteCommand
import com.obnevio.everreccard.protocol.RecordNameResponse
import com.obnevio.everreccard.protocol.RecordResponse
import com.obnevio.everreccard.protocol.RecordTimeResponse
import com.obnevio.everreccard.protocol.SearchResponse
import com.obnevio.everreccard.protocol.VersionResponse
import com.obnevio.everreccard.protocol.parseResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import com.evernote.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import java.io.ByteArrayOutputStream
import java.util.LinkedList

/**
 * Keeps the one EverRecCard connection of the app: commands go one at a time through a queue
 * (processCommandQueue), and the card's JSON replies (handleDeviceDataEvent) update the state flows
 * the screens collect. Made once by the application class, which sets instance.
 */
class EverRecCardManager(private val context: Context) {

    companion object {
        /** Set once by the application class under a lock on this companion. */
        @Volatile
        @JvmStatic
        @get:JvmName("instanceValue")
        var instance: EverRecCardManager? = null

        @JvmStatic
        fun get(): EverRecCardManager? = instance

        @JvmStatic
        fun getInstance(): EverRecCardManager? = instance

        @JvmStatic
        fun getInstanceOrNull(): EverRecCardManager? = instance

        @JvmStatic
        fun instanceOrNull(): EverRecCardManager? = instance
    }

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val mutex = Mutex()

    private val commandChannel = Channel<PNoteCommand>(Channel.UNLIMITED)
    private val commandCallback = CommandCallback(this)

    internal var isScanning = false
    internal var retryCount = 0

    /** Devices found by the running scan; a new scan starts from an empty list. */
    internal val scanState = MutableStateFlow<List<EverRecCardDevice>>(emptyList())
    val discoveredDevices: StateFlow<List<EverRecCardDevice>> get() = scanState

    internal val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionStateLiveData: StateFlow<ConnectionState> get() = connectionState

    private val device = MutableStateFlow<EverRecCardDevice?>(null)
    val deviceLiveData: StateFlow<EverRecCardDevice?> get() = device
    private val battery = MutableStateFlow<BatteryResponse?>(null)
    val batteryLiveData: StateFlow<BatteryResponse?> get() = battery
    private val capacity = MutableStateFlow<CapacityResponse?>(null)
    val capacityLiveData: StateFlow<CapacityResponse?> get() = capacity
    private val firmware = MutableStateFlow<String?>(null)
    val firmwareLiveData: StateFlow<String?> get() = firmware
    private val deviceName = MutableStateFlow<String?>(null)
    val deviceNameLiveData: StateFlow<String?> get() = deviceName

    private val recordResponse = MutableStateFlow<RecordResponse?>(null)
    /** Recording time as the screens show it (EverRecCardUtils.formatDuration of the card's seconds). */
    private val duration = MutableStateFlow(EverRecCardUtils.formatDuration(0L))
    private val transcriptText = MutableStateFlow("")

    /** Files of the device, filled by FileListResponse parts until one says finish. */
    internal val pendingFileList = mutableListOf<AudioFileInfo>()

    /** Data that came while no file transfer of the client took it. */
    internal val fileBuffer = ByteArrayOutputStream()
    internal val responseBuffer = ByteArrayOutputStream()

    private var connectionConfirmed = false
    private var verificationJob: Job? = null
    private var recordStateResult: CompletableDeferred<DeviceRecordStateResponse>? = null
    private var deleteFileResult: CompletableDeferred<DeleteFileResponse>? = null
    private var recordNameResult: CompletableDeferred<RecordNameResponse>? = null

    private var recordTimeResult: CompletableDeferred<RecordTimeResponse>? = null

    /** True while a stopped recording's last audio is still recognized (its results still count). */
    @Volatile
    internal var isTranscribing = false

    /**
     * Takes the card's data: file chunks (offline sync, or the earlier part of a reconnected
     * recording) and the realtime audio of a recording (the ASR helper, or the merge helper).
     */
    internal inner class DeviceDataClient {
        /** Data is taken only from a connected card. */
        val isReceivingFile: Boolean
            get() = connectionState.value.isConnected

        /** No file transfer is open. */
        fun isFileComplete(): Boolean =
            !offlineSyncHelper.isSyncing() &&
                !(reconnectMergeHelper.isMergeMode() && !reconnectMergeHelper.getPreDataCompleteFlag().get())

        /** The new connection still waits for the card's reply that confirms it. */
        fun isResponsePending(): Boolean = !connectionConfirmed

        fun appendFileData(data: ByteArray) {
            if (reconnectMergeHelper.isMergeMode()) {
                reconnectMergeHelper.enqueueOfflineData(data)
            } else {
                offlineSyncHelper.enqueueData(data)
            }
        }

        fun appendResponseData(data: ByteArray) {
            if (reconnectMergeHelper.isMergeMode()) {
                reconnectMergeHelper.enqueueRealtimeData(data)
            } else {
                realtimeAsrHelper.enqueueAudioData(data)
            }
        }
    }

    internal val bluetoothClient = DeviceDataClient()

    private val asrCapability by lazy { EverRecCardAsrCapability(scope) }
    @get:JvmName("offlineSyncHelperValue")
    private val offlineSyncHelper by lazy { OfflineSyncHelperFactory(this)() }
    @get:JvmName("reconnectMergeHelperValue")
    private val reconnectMergeHelper by lazy { ReconnectMergeHelperFactory(this)() }
    private val realtimeAsrHelper: RealtimeAsrHelper by lazy { RealtimeAsrHelperFactory(this)() }

    init {
        // The card's replies come back through the bound Bluetooth service.
        BluetoothService.bind(context, ManagerDeviceDataListener(this))
        // The Bluetooth layer's log lines also go to the EverRecCard log.
        DebugLog.setLogDataListener(EverRecCardLogListener.INSTANCE)
        scope.launch { processCommandQueue() }
        scope.launch { asrCapability.getResultFlow().collect { updateTranscriptionTextWithResult(it) } }
    }

    /** The scope the helpers built by the factories run their work in. */
    internal fun dataChannel(): CoroutineScope = scope

    /** The one speech-recognition capability the helpers share. */
    internal fun audioChannel(): EverRecCardAsrCapability = asrCapability

    fun getOfflineSyncHelper(): EverRecCardOfflineSyncHelper = offlineSyncHelper

    fun getReconnectMergeHelper(): EverRecCardReconnectMergeHelper = reconnectMergeHelper

    /** Merging after a reconnect is the only merge the manager does. */
    fun getMergeHelper(): EverRecCardReconnectMergeHelper = reconnectMergeHelper

    internal fun commandChannel(): Channel<PNoteCommand> = commandChannel

    internal fun commandCallback(): CommandCallback = commandCallback

    /** Commands sent to the card that the command queue has not run yet. */
    val pendingOps = java.util.concurrent.ConcurrentLinkedQueue<PNoteCommand>()

    private fun send(command: PNoteCommand) {
        pendingOps.add(command)
        if (commandChannel.trySend(command).isFailure) pendingOps.remove(command)
    }

    /** Clears the Error state of a failed connect (to Disconnected), so a new scan and connect start clean. */
    fun resetConnectionState(reason: String) {
        GalleryUtils.logEverRecCardInfo("Manager reset connection state - $reason")
        if (connectionState.value is ConnectionState.Error) {
            connectionState.value = ConnectionState.Disconnected
        }
    }

    /** True while a card is connected or being connected to (the bound device is in use). */
    fun hasBoundDevice(): Boolean = connectionState.value !is ConnectionState.Disconnected

    /**
     * Closes the connection to the card and runs block on the main thread once it is closed (or
     * after 3 s without an answer), e.g. to clear the binding after the server unbound it.
     */
    fun runWhenReady(block: () -> Unit) {
        send(PNoteCommand.CloseConnectCommand)
        scope.launch {
            withTimeoutOrNull(3000L) {
                connectionState.first { it is ConnectionState.Disconnected }
            }
            withContext(Dispatchers.Main) { block() }
        }
    }

    val isConnecting: Boolean
        get() = connectionState.value is ConnectionState.Connecting

    fun isConnected(): Boolean = connectionState.value.isConnected
    fun isCardConnected(): Boolean = connectionState.value.isConnected
    fun isDeviceConnected(): Boolean = connectionState.value.isConnected

    fun getConnectionState(): StateFlow<ConnectionState> = connectionState
    fun connectionStateFlow(): StateFlow<ConnectionState> = connectionState
    fun deviceListFlow(): StateFlow<List<EverRecCardDevice>> = scanState

    fun startScan(reason: String) {
        GalleryUtils.logEverRecCardInfo("Manager startScan - $reason")
        send(PNoteCommand.StartScanCommand)
    }

    fun stopScan(reason: String) {
        GalleryUtils.logEverRecCardInfo("Manager stopScan - $reason")
        if (isScanning) {
            send(PNoteCommand.StopScanCommand)
        }
    }

    fun onScanStart(reason: String) = startScan(reason)

    fun onScanStop(reason: String) = stopScan(reason)

    /** Ends a running scan and drops its results, so startScanFlow lists only fresh devices. */
    fun prepareScanFlow(reason: String) {
        stopScan(reason)
        scanState.value = emptyList()
    }

    fun startScanFlow(reason: String) = startScan(reason)

    /**
     * Connects to device unless it is the one already connected (forceReconnect connects anyway).
     */
    fun connect(
        device: EverRecCardDevice,
        userTriggered: Boolean,
        forceReconnect: Boolean = false,
        reason: String
    ) {
        val state = connectionState.value
        if (!forceReconnect && state is ConnectionState.Connected && state.device.address == device.address) {
            GalleryUtils.logEverRecCardInfo("Manager connect skipped, already connected - $reason")
            return
        }
        GalleryUtils.logEverRecCardInfo("Manager connect ${device.address} - $reason")
        send(PNoteCommand.Connect(device.name, device.address, device.productType, userTriggered, false))
    }

    /** Connects to a device of the scan results by its address. */
    fun connect(address: String) {
        val found = scanState.value.firstOrNull { it.address == address } ?: return
        connect(found, userTriggered = true, reason = "connect($address)")
    }

    fun connectDevice(device: EverRecCardDevice, userTriggered: Boolean, reason: String) {
        connect(device, userTriggered, reason = reason)
    }

    fun startRecording() = send(PNoteCommand.StartRecordCommand)
    fun stopRecording(isCancelled: Boolean) = send(PNoteCommand.StopRecord(isCancelled))
    fun pauseRecording() = send(PNoteCommand.PauseRecordCommand)
    fun resumeRecording() = send(PNoteCommand.ContinueRecordCommand)

    fun isRecording(): Boolean = recordResponse.value?.isRecording == true
    fun isPaused(): Boolean = recordResponse.value?.isPaused == true
    fun isRecordingPaused(): Boolean = isPaused()

    fun recordResponse(): StateFlow<RecordResponse?> = recordResponse
    /** Asks the card for its record state; the answer updates deviceRecordStateFlow(). */
    fun requestRecordState() = send(PNoteCommand.GetRecordStateCommand)

    /** The card's record state as last answered (GetRecordStateCommand); null until the first answer. */
    private val deviceRecordState = MutableStateFlow<DeviceRecordStateResponse?>(null)
    fun deviceRecordStateFlow(): StateFlow<DeviceRecordStateResponse?> = deviceRecordState

    /** Volume levels (0..100) of the realtime audio, for the recording screen's waveform. */
    private val volumeLines = MutableSharedFlow<Pair<LinkedList<Int>, Long>>(extraBufferCapacity = 16)
    fun volumeLinesFlow(): SharedFlow<Pair<LinkedList<Int>, Long>> = volumeLines
    fun updateVolumeLines(levels: LinkedList<Int>, interval: Long) {
        volumeLines.tryEmit(levels to interval)
    }
    fun durationFlow(): StateFlow<String> = duration

    /** Messages for the user: the recording screen shows them while it collects, else a toast. */
    private val alerts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    fun alertFlow(): SharedFlow<String> = alerts
    fun showMessage(message: String) {
        if (alerts.subscriptionCount.value > 0 && alerts.tryEmit(message)) return
        scope.launch(Dispatchers.Main) { ToastUtils.show(message) }
    }
    fun transcriptText(): MutableStateFlow<String> = transcriptText
    internal fun transcriptionState(): MutableStateFlow<String> = transcriptText

    fun requestBattery() = send(PNoteCommand.GetBatteryCommand)
    fun requestCapacity() = send(PNoteCommand.GetDeviceCapacityCommand)
    fun requestFirmware() = send(PNoteCommand.GetDeviceVersionCommand)
    internal fun requestDeviceVersion() = send(PNoteCommand.GetDeviceVersionCommand)
    fun requestFileList() = send(PNoteCommand.GetFileListCommand)

    /**
     * Offline sync starts fetching fileName from offset (0, or where an earlier transfer stopped):
     * the card is asked to send it from there.
     */
    fun saveResumeOffset(fileName: String, offset: Long) =
        send(PNoteCommand.StartGetFile(fileName, offset.toInt()))

    /** Offline sync stopped in the middle of fileName (its offset is kept): the card stops sending it. */
    fun saveInterruptedFile(fileName: String) = send(PNoteCommand.StopGetFile(fileName))

    /** Asks the card for the first length bytes of fileName (the part recorded before a reconnect). */
    internal fun requestFileRange(fileName: String, length: Long) =
        send(PNoteCommand.StartGetFileByFromToEnd(fileName, 0, length))

    /** Time and file length of the card's running recording; null when the card does not answer within timeoutMs. */
    suspend fun requestRecordTime(timeoutMs: Long): RecordTimeResponse? {
        val deferred = CompletableDeferred<RecordTimeResponse>()
        recordTimeResult = deferred
        send(PNoteCommand.GetRecordDurationCommand)
        return withTimeoutOrNull(timeoutMs) { RecordTimeAwaitCoroutine(deferred)() }
    }

    /** The name of the card's running recording; null when the card does not answer within timeoutMs. */
    suspend fun requestRecordName(timeoutMs: Long): RecordNameResponse? {
        val deferred = CompletableDeferred<RecordNameResponse>()
        recordNameResult = deferred
        send(PNoteCommand.GetRecordFileNameCommand)
        return withTimeoutOrNull(timeoutMs) { RecordNameAwaitCoroutine(deferred)() }
    }

    /** The card sends no name of its own: the name is the one it was found and connected under. */
    fun requestDeviceName() {
        deviceName.value = device.value?.name
    }

    /** Asks the card for its record state; on no answer within timeoutMs the result is marked isTimeout. */
    suspend fun queryDeviceRecordState(timeoutMs: Long): DeviceRecordStateResponse {
        val deferred = CompletableDeferred<DeviceRecordStateResponse>()
        recordStateResult = deferred
        send(PNoteCommand.GetRecordStateCommand)
        return withTimeoutOrNull(timeoutMs) { RecordStateResultCoroutine(deferred)() }
            ?: DeviceRecordStateResponse(state = -1, recordState = DeviceRecordState.NOT_RECORDING).apply { isTimeout = true }
    }

    /** Deletes fileName on the card; null when the card does not answer within timeoutMs. */
    suspend fun deleteDeviceFile(fileName: String, timeoutMs: Long): DeleteFileResponse? {
        val deferred = CompletableDeferred<DeleteFileResponse>()
        deleteFileResult = deferred
        send(PNoteCommand.DeleteRecordFile(fileName))
        return withTimeoutOrNull(timeoutMs) { DeleteFileResultCoroutine(deferred)() }
    }

    internal fun isConnectionConfirmed(): Boolean = connectionConfirmed

    internal fun confirmConnection() {
        connectionConfirmed = true
    }

    internal fun setVerificationJob(job: Job?) {
        verificationJob = job
    }

    internal suspend fun finishConnectionVerification(connectingDevice: EverRecCardDevice) {
        connectionState.value = ConnectionState.Connected(connectingDevice)
        device.value = connectingDevice
        EverRecCardTracker.track(ConnectSuccessTrackLambda)
        notifyFinallyConnected()
    }

    /** Once a connection stands, the device screen's info is asked for. */
    internal suspend fun notifyFinallyConnected() {
        retryCount = 0
        requestDeviceName()
        requestBattery()
        requestCapacity()
        requestFirmware()
        val recordState = queryDeviceRecordState(3000L)
        if (recordState.isDeviceRecording() || recordState.isDevicePaused()) {
            // Reconnected during a recording: the part the card holds so far (its file length) is merged.
            val name = requestRecordName(5000L)?.recordName
            val length = requestRecordTime(5000L)?.fileLength ?: 0L
            if (name != null && length > 0) reconnectMergeHelper.startMerge(name, length)
        }
    }

    internal fun handleCloseConnect() {
        verificationJob?.cancel()
        verificationJob = null
        connectionConfirmed = false
        connectionState.value = ConnectionState.Disconnected
        recordResponse.value = null
    }

    internal fun handleStopRecord(isCancelled: Boolean) {
        GalleryUtils.logEverRecCardInfo("Manager stop record, cancelled=$isCancelled")
        duration.value = EverRecCardUtils.formatDuration(0L)
        val recordName = recordResponse.value?.fileName
        scope.launch {
            isTranscribing = true
            try {
                if (reconnectMergeHelper.isMergeMode()) {
                    reconnectMergeHelper.onRecordStopped(recordName, !isCancelled)
                } else {
                    realtimeAsrHelper.onRecordStopped(recordName, !isCancelled)
                }
            } finally {
                isTranscribing = false
            }
        }
    }

    /** One JSON reply of the card. */
    internal suspend fun handleDeviceDataEvent(text: String) {
        when (val response = parseResponse(text)) {
            is SearchResponse -> {
                val found = EverRecCardDevice(response.name, response.address, response.productType)
                if (scanState.value.none { it.address == found.address }) {
                    scanState.value = scanState.value + found
                }
            }
            is ConnectResponse -> {
                val connecting = connectionState.value
                if (response.isConnected() && connecting is ConnectionState.Connecting) {
                    connectionConfirmed = false
                    verificationJob = scope.launch { verifyConnection(connecting.device) }
                } else if (!response.isConnected()) {
                    handleCloseConnect()
                }
            }
            is VersionResponse -> {
                connectionConfirmed = true
                firmware.value = response.version
            }
            is BatteryResponse -> battery.value = response
            is CapacityResponse -> capacity.value = response
            is RecordResponse -> recordResponse.value = response
            is RecordTimeResponse -> {
                duration.value = EverRecCardUtils.formatDuration(response.recordTime)
                recordTimeResult?.complete(response)
            }
            is DeviceRecordStateResponse -> {
                deviceRecordState.value = response
                recordStateResult?.complete(response)
            }
            is DeleteFileResponse -> deleteFileResult?.complete(response)
            is RecordNameResponse -> recordNameResult?.complete(response)
            is FileListResponse -> {
                val files = mutex.withLock {
                    pendingFileList.addAll(response.files)
                    if (response.isFinished()) pendingFileList.toList() else null
                } ?: return
                offlineSyncHelper.onFileListReceived(files)
            }
            is FileTransferResponse -> if (reconnectMergeHelper.isMergeMode()) {
                reconnectMergeHelper.onFileTransferStateReceived(response)
            } else {
                offlineSyncHelper.onFileTransferStateReceived(response)
            }
            else -> GalleryUtils.logEverRecCardInfo("Manager unhandled response - $text")
        }
    }
}
