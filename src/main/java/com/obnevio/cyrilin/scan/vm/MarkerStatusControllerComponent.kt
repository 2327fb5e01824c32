/*
 * Connects a BLE marker pen, brings it to a ready state and reports progress on a shared event
 * stream. Each connect entry point resolves a BleDevice and emits Connecting. It then runs
 * innerConnectMarker, and on success onConnectedWithMarker saves the mac, marks the device ready,
 * sends time-sync and reset-status commands and starts data collection. emitDisconnected cancels
 * the pending job groups and resets device info. Two collectors, started on first use of the
 * object, track connect results and log state changes. bindMarkerToServer registers the marker
 * over HTTP and suspends until the callback answers.
 */
package com.obnevio.cyrilin.scan.vm

import android.bluetooth.BluetoothGatt
import android.text.TextUtils
import app.ble.request.BleRequest
import app.ble.request.SetResetStatusReq
import app.ble.request.UpdateMarkerSystemTimeReq
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.home.model.EMItemModel
import com.obnevio.cyrilin.note.data.CyriLinNoteDataCollector
import com.obnevio.cyrilin.repository.CyriLinCommonRepository
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.cyrilin.utils.SuspendConcurrencyHelper
import app.ble.BleConnectState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import cyrilin.model.BleConnectionState
import interceptor.AppEventBusHolder as HttpClient
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.resume

object MarkerStatusControllerComponent : KoinComponent {

    internal val bleManager: MarkerCommandApi by inject()
    private val noteRepository: CyriLinCommonRepository by inject()

    /**
     * The bus has no replay, so a result emitted while nobody collects is lost. The unbounded
     * extra buffer lets tryEmit succeed from any thread without suspending, and DROP_OLDEST
     * matters only if that buffer ever fills.
     */
    internal val connectResultBus =
        MutableSharedFlow<BleConnectState>(replay = 0, extraBufferCapacity = Int.MAX_VALUE, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val connectResultsFlow: SharedFlow<BleConnectState> = connectResultBus.asSharedFlow()
    /**
     * Mirrors MarkerBleManager's state rather than owning it. The connect checks and the
     * cancellation handler below read its current value.
     */
    val markerStateFlow: StateFlow<BleConnectionState> = MarkerBleManager.stateFlow

    /**
     * Each helper groups one kind of suspend job so it can be cancelled as a set.
     * markerConnectedJobs holds post-connect collection, and disconnectJobs wraps disconnect
     * handling.
     */
    private val markerConnectedJobs by lazy { SuspendConcurrencyHelper<Unit>() }
    private val connectWaitJobs by lazy { SuspendConcurrencyHelper<Boolean>() }
    internal val reconnectJobs by lazy { SuspendConcurrencyHelper<Unit>() }

    private val disconnectJobs by lazy { SuspendConcurrencyHelper<Unit>() }

    /**
     * Written by connectMarker and safetyConnect and read by the tracking collector when a result
     * arrives. Each result is therefore tracked under the flag of the latest such call;
     * autoConnectLastSavedMarker and directConnect leave it unchanged.
     */
    private var safeConnectFlag = false

    /**
     * Runs on the first access to the object. Both collectors live on GlobalScope and nothing here
     * cancels them.
     */
    init {
        GlobalScope.launch(Dispatchers.Default) {
            connectResultsFlow.collect { result ->
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "markerConnectResultFlow collect: $result")
                }
                // Success is tracked with label 1, and Fail, AlreadyBound and Disconnected with
                // label 0. For example, a failed safe connect gives action connect_scan_results
                // with label 0. Connecting and any other state are not tracked.
                when (result) {
                    is BleConnectState.Fail -> {
                        CyriLinTrackHelper.track {
                            this.action = if (safeConnectFlag) "connect_scan_results" else "linkpage_results"
                            this.label = "0"
                        }
                    }

                    is BleConnectState.Success -> {
                        CyriLinTrackHelper.track {
                            this.action = if (safeConnectFlag) "connect_scan_results" else "linkpage_results"
                            this.label = "1"
                        }
                    }

                    is BleConnectState.AlreadyBound -> {
                        CyriLinTrackHelper.track {
                            this.action = if (safeConnectFlag) "connect_scan_results" else "linkpage_results"
                            this.label = "0"
                        }
                    }

                    is BleConnectState.Disconnected -> {
                        CyriLinTrackHelper.track {
                            this.action = if (safeConnectFlag) "connect_scan_results" else "linkpage_results"
                            this.label = "0"
                        }
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }
        GlobalScope.launch(Dispatchers.Default) {
            markerStateFlow.collect { state ->
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "markerStateFlow collect: $state")
                }
            }
        }
    }

    /**
     * Returns at once while the connection runs on Default. A failed innerConnectMarker emits Fail
     * and stops; otherwise onConnectedWithMarker finishes setup and emits Success carrying
     * safeFlag.
     */
    fun connectMarker(bleDevice: BleDevice, safeFlag: Boolean = false) {
        safeConnectFlag = safeFlag
        GlobalScope.launch(Dispatchers.Default) {
            connectResultBus.tryEmit(BleConnectState.Connecting)
            if (!innerConnectMarker(bleDevice)) {
                connectResultBus.tryEmit(BleConnectState.Fail)
                return@launch
            }
            onConnectedWithMarker(bleDevice, safeFlag)
        }
    }

    fun isMarkerConnecting(): Boolean = markerStateFlow.value is BleConnectionState.ReadyToTalk

    fun isMarkerConnected(): Boolean = markerStateFlow.value is BleConnectionState.ReadyToTalk

    /**
     * getRemoteDevice rejects a malformed address, and runCatching turns that into null. In that
     * case Fail is emitted synchronously, without Connecting before it. The device is built from
     * the mac alone, with RSSI 0 and no scan record.
     */
    fun safetyConnect(mac: String, safeFlag: Boolean) {
        safeConnectFlag = safeFlag
        val bleDevice = runCatching {
            val device = BleManager.getInstance().bluetoothAdapter.getRemoteDevice(mac)
            BleDevice(device, 0, null, 0L)
        }.getOrNull()
        if (bleDevice == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "safetyConnect: bleDevice is null")
            }
            connectResultBus.tryEmit(BleConnectState.Fail)
            return
        }
        connectMarker(bleDevice, safeFlag)
    }

    /**
     * Emits Connecting, then Fail right away if the list is empty. A failed connection emits
     * nothing after Connecting.
     */
    fun autoConnectLastSavedMarker(boundMarkers: List<EMItemModel>) {
        GlobalScope.launch(Dispatchers.Default) {
            connectResultBus.tryEmit(BleConnectState.Connecting)
            if (boundMarkers.isEmpty()) {
                connectResultBus.tryEmit(BleConnectState.Fail)
                return@launch
            }
            val mac = BleDeviceCache.getBindedMac()
            // fall back to the most recently created bound marker when the saved one is not bound
            val targetMac = if (mac.isNullOrEmpty() || boundMarkers.all { it.mac != mac }) {
                val lastMarker =
                    boundMarkers.maxByOrNull { it.createTime?.toLongOrNull() ?: 0L }!!
                val targetMac = lastMarker.mac
                BleDeviceCache.setLastConnectedDevice(targetMac, "autoConnectLastSavedMarker")
                targetMac
            } else mac
            val device = BleManager.getInstance().bluetoothAdapter.getRemoteDevice(targetMac)
            val bleDevice = BleDevice(device, 0, null, 0L)
            val innerConnectMarkerResult = innerConnectMarker(bleDevice)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "CYRILIN:::autoConnectLastSavedMarker innerConnectMarkerResult=$innerConnectMarkerResult")
            }
            if (innerConnectMarkerResult) {
                onConnectedWithMarker(bleDevice, false)
            } else {
                // 连接马克笔失败了
                return@launch
            }
        }
    }

    /**
     * Does nothing unless the marker state is Disconnected. Unlike connectMarker, a failed attempt
     * emits no Fail after Connecting.
     */
    fun directConnect(mac: String) {
        if (markerStateFlow.value !is BleConnectionState.Disconnected) return
        GlobalScope.launch(Dispatchers.Default) {
            connectResultBus.tryEmit(BleConnectState.Connecting)
            val message = "unsafetyDirectConnectLast =$mac"
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
            }
            val device = BleManager.getInstance().bluetoothAdapter.getRemoteDevice(mac)
            val bleDevice = BleDevice(device, 0, null, 0L)
            val innerConnectMarkerResult = innerConnectMarker(bleDevice)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "CYRILIN:::directConnect innerConnectMarkerResult=$innerConnectMarkerResult")
            }
            if (innerConnectMarkerResult) {
                onConnectedWithMarker(bleDevice, false)
            } else {
                // 连接马克笔失败了
                return@launch
            }
        }
    }

    /**
     * Cancels the offline, wait and reconnect jobs (MarkerBleManager keeps no reconnect of its own).
     * It does not touch disconnectJobs or device info.
     */
    fun cancelOfflineJobs() {
        markerConnectedJobs.cancel()
        connectWaitJobs.cancel()
        reconnectJobs.cancel()
    }

    /**
     * isActiveDisConnected only decides whether Disconnected reaches listeners. Job cancellation
     * and the device-info reset run for every call.
     */
    fun emitDisconnected(bleDevice: BleDevice, isActiveDisConnected: Boolean) {
        GlobalScope.launch(Dispatchers.Default) {
            disconnectJobs.cancelPreviousThenRun {
                if (isActiveDisConnected) {
                    connectResultBus.tryEmit(BleConnectState.Disconnected(bleDevice))
                }
                onMarkerDisconnected()
            }
        }
    }

    /**
     * Resumes with the pair that BindMarkerCallback delivers once the server answers. On
     * cancellation the device goes to BindMarkerCancelHandler. A device with an empty name is
     * registered under its mac.
     */
    suspend fun bindMarkerToServer(bleDevice: BleDevice, isKscribeMode: Boolean, markerType: Int): Pair<Boolean, Boolean> =
        suspendCancellableCoroutine<Pair<Boolean, Boolean>> {
            it.invokeOnCancellation(BindMarkerCancelHandler(bleDevice))
            val repository = noteRepository
            val mac = bleDevice.mac
            val name = if (TextUtils.isEmpty(bleDevice.name)) {
                bleDevice.mac
            } else {
                bleDevice.name
            }
            val callback = BindMarkerCallback(it)
            repository.bindMarker(mac, name, markerType, isKscribeMode, callback)
        }

    private fun CyriLinCommonRepository.bindMarker(
        mac: String,
        name: String,
        markerType: Int,
        isKscribeMode: Boolean,
        callback: BindMarkerCallback,
    ) {
        val context = Evernote.getAppContext()
        // With no network the callback fails at once with code 404 and an empty message, and no
        // request is built.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            callback.onFailure(404, "")
            return
        }
        val params = JSONObject().apply {
            put("mac", mac)
            put("name", if (TextUtils.isEmpty(name)) mac else name)
            put("type", markerType)
        }
        // In Kscribe mode the reset field is the hex digest of the mac followed by _reset. If
        // hashing throws, or outside that mode, an empty string is sent.
        val resetString = if (isKscribeMode) {
            kotlin.runCatching {
                EdamEncoder.bytesToHex(
                    EdamEncoder.digest(
                        "${mac}_reset"
                    )
                )
            }.getOrNull() ?: ""
        } else ""
        params.put("reset", resetString)
        val evernoteRequest = HttpClient.getInstance().post()
        // The network is checked again here. When it is down, or the account lookup throws, the
        // base url is empty and only the bare path is requested. The auth header below falls back
        // to an empty string the same way.
        val baseUrl = if (!DisplayUtils.isNetworkUnreachable(context)) {
            try {
                AccountUtils.defaultAccount().getInfo().getServiceUrl()
            } catch (e1: Exception) {
                e1.printStackTrace()
                ""
            }
        } else ""
        evernoteRequest.url(baseUrl + "/third/pen/marker/bindV2")
        val auth = if (!DisplayUtils.isNetworkUnreachable(context)) {
            try {
                AccountUtils.defaultAccount().getInfo().getAuthToken()
            } catch (e1: Exception) {
                e1.printStackTrace()
                ""
            }
        } else ""
        evernoteRequest.addHeader("auth", auth)
        evernoteRequest.body(params.toString())
        evernoteRequest.execute(callback)
    }

    /**
     * Only the first entry of the connected-device list is checked. If it belongs to another mac,
     * it is disconnected, MarkerBleManager is told the connection was lost, and the call waits
     * 3000 ms, so switching markers takes at least three seconds. An already connected device with
     * the same mac skips this step.
     */
    suspend fun innerConnectMarker(bleDevice: BleDevice): Boolean {
        val currentDevices = BleManager.getInstance().allConnectedDevice
        val reconnectedDevice = currentDevices.firstOrNull()
        if (reconnectedDevice != null && reconnectedDevice.mac != bleDevice.mac) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(
                    5, null, null,
                    "CYRILIN:::innerConnectMarker isConnected with ${reconnectedDevice.mac}, try disconnecting with ${reconnectedDevice.mac}"
                )
            }
            BleManager.getInstance().disconnect(reconnectedDevice)
            MarkerBleManager.onConnectionLost(reconnectedDevice)
            delay(3000)
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "CYRILIN:::innerConnectMarker start connect with ${bleDevice.mac}")
        }
        // The GATT connect starts on Main, and the coroutine suspends until the first of fail,
        // success or disconnect resumes it. The isActive checks stop a later callback, such as a
        // disconnect after success, from resuming a second time.
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                continuation.invokeOnCancellation {
                    val state = markerStateFlow.value
                    if (state is BleConnectionState.ReadyToTalk || state is BleConnectionState.Disconnected) {
                        BleManager.getInstance().disconnect(bleDevice)
                    }
                }
                BleManager.getInstance().connect(
                    bleDevice,
                    object : BleGattCallback() {
                        override fun onStartConnect() {
                        }

                        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                            if (continuation.isActive) {
                                continuation.resume(false)
                            }
                        }

                        override fun onConnectSuccess(
                            bleDevice: BleDevice?,
                            gatt: BluetoothGatt?,
                            status: Int,
                        ) {
                            if (continuation.isActive) {
                                continuation.resume(true)
                            }
                        }

                        override fun onDisConnected(
                            isActiveDisConnected: Boolean,
                            device: BleDevice?,
                            gatt: BluetoothGatt?,
                            status: Int,
                        ) {
                            if (continuation.isActive) {
                                continuation.resume(false)
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * The mac is saved and the device marked ready before the time-sync and reset commands are
     * sent. Success is emitted only after those suspend calls return. Offline collection then runs
     * inside markerConnectedJobs, which the disconnect path cancels.
     */
    suspend fun onConnectedWithMarker(bleDevice: BleDevice, safeFlag: Boolean) {
        AppPreferences.writeStringValue("MARKER_PEN_BINDED", bleDevice.mac)
        BleDeviceCache.setLastConnectedDevice(bleDevice.mac, "on connected with marker")
        MarkerBleManager.markReadyToTalk(bleDevice)
        onMarkerConnectSuccess()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "CYRILIN:::onConnectedWithMarker success")
        }
        connectResultBus.tryEmit(BleConnectState.Success(bleDevice, safeFlag))
        markerConnectedJobs.cancelPreviousThenRun {
            CyriLinNoteDataCollector.getInstance().collectOfflineData()
            OnConnectedWithMarkerCoroutine()
        }
    }

    /**
     * Reached through emitDisconnected. It cancels the same three job groups as cancelOfflineJobs
     * and also resets the shared device view model.
     */
    private fun onMarkerDisconnected() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Marker is disconnected, all of offline jobs(markerConnectedJob) are canceled")
        }
        markerConnectedJobs.cancel()
        connectWaitJobs.cancel()
        reconnectJobs.cancel()
        CyriLinDeviceInfo.viewModel.reset()
    }

    /**
     * Shows the connected toast and sends the phone's current time in milliseconds at high
     * priority. It then sets the marker's reset status to false and starts online and offline data
     * collection.
     */
    private suspend fun onMarkerConnectSuccess() {
        // 连接马克笔成功
        ToastUtils.show(R.string.cyrilin_connected_toast)
        // 同步时间
        bleManager.updateMarkerSystemTime(
            UpdateMarkerSystemTimeReq(
                System.currentTimeMillis(),
                priority = app.ble.request.Priority.HighPriority
            )
        )
        bleManager.setResetStatus(SetResetStatusReq(false))
        CyriLinNoteDataCollector.getInstance().collectOnlineData()
        CyriLinNoteDataCollector.getInstance().collectOfflineData()
    }
}
