package com.obnevio.cyrilin.home.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ble.BleConnectState
import app.ble.request.GetDeviceNameReq
import app.ble.request.GetRemainPowerReq
import app.ble.request.GetRemainStorageReq
import app.cyrilin.CyriLinRepository
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.excerpt.event.ExcerptSyncEvent
import com.obnevio.cyrilin.home.model.EMItemModel
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.cyrilin.note.CyriLinNoteCreator
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The marker home screen's state: the user's bound markers (from the server), and the connected
 * marker's name, battery and free storage (read from the marker once it is ready to talk).
 */
class CyriLinHomeViewModel(private val markerCommand: MarkerCommandApi) : ViewModel() {

    val netClient = CyriLinNetRepository()

    private val markerList = MutableLiveData<MutableList<EMItemModel>>()
    private val markerName = MutableLiveData<String>()
    private val batteryRemain = MutableLiveData<Int?>()
    private val storageRemain = MutableStateFlow<Float?>(null)
    private val connectResult = MutableLiveData<BleConnectState>()

    init {
        viewModelScope.launch {
            MarkerStatusControllerComponent.connectResultsFlow.collect { connectResult.value = it }
        }
    }

    fun getMarkerDevice(): MarkerCommandApi = markerCommand

    fun getMarkerList(): LiveData<MutableList<EMItemModel>> = markerList

    fun getMarkerName(): LiveData<String> = markerName

    fun getBatteryRemain(): LiveData<Int?> = batteryRemain

    /** Free storage of the connected marker in bytes; null until read. */
    fun getStorageRemainFlow(): StateFlow<Float?> = storageRemain

    fun getConnectResult(): LiveData<BleConnectState> = connectResult

    /** Requests to reconnect the marker (made from the OTA result dialog once the upgrade is done). */
    fun getReconnectRequestFlow(): Flow<Boolean> = CyriLinDeviceInfo.connectRequestFlow.filter { it }

    /** Loads the markers bound to the account; a failed request leaves the list as it was. */
    fun loadMarkerData() {
        viewModelScope.launch(Dispatchers.IO) {
            val response = netClient.requestMarkerList(
                AccountUtils.accountManager().account.authToken!!,
                PaginationModel(20)
            )
            if (response != null && response.isSuccess()) {
                BleDeviceCache.updateDevicesFromItems(response.data?.marker)
                markerList.postValue(response.data?.marker.orEmpty().toMutableList())
            }
        }
    }

    fun hasEverBoundMarker(): Boolean =
        !markerList.value.isNullOrEmpty() || BleDeviceCache.getDeviceList().isNotEmpty()

    /** Drops the link to the marker the shared state holds (connecting, connected or ready). */
    fun disconnectMarker() {
        val mac = when (val state = MarkerStatusControllerComponent.markerStateFlow.value) {
            is BleConnectionState.Connecting -> state.macAddress
            is BleConnectionState.Connected -> state.bleDevice.mac
            is BleConnectionState.ReadyToTalk -> state.bleDevice.mac
            BleConnectionState.Disconnected -> null
        } ?: return
        MarkerBleManager.disconnectByMac(mac)
    }

    /** Reads name, battery and free storage from the marker that just became ready. */
    fun onMarkerConnected() {
        viewModelScope.launch(Dispatchers.IO) {
            markerCommand.getDeviceName(GetDeviceNameReq())?.deviceName?.let { markerName.postValue(it) }
            batteryRemain.postValue(markerCommand.getRemainPower(GetRemainPowerReq())?.remainPower)
            storageRemain.value = markerCommand.getRemainStorage(GetRemainStorageReq())?.remainStorage?.toFloat()
        }
    }

    /** Bytes as gigabytes with one decimal, for the R.string.format_gb text. */
    fun formatStorage(storageRemain: Float): String =
        String.format(Locale.getDefault(), "%.1f", storageRemain / (1024f * 1024f * 1024f))

    /**
     * Renames the connected marker on the server and on the device; false (dialog stays open) for a
     * blank name.
     */
    fun renameMarker(name: String): Boolean {
        val newName = name.trim()
        if (newName.isEmpty()) {
            return false
        }
        viewModelScope.launch(Dispatchers.IO) {
            updateMarkerDeviceName(newName)
            markerCommand.getDeviceName(GetDeviceNameReq())?.deviceName?.let { markerName.postValue(it) }
        }
        return true
    }

    /**
     * Makes sure the quick-note book (the marker's SSC book, fixed id) has its note, made as the excerpt collector
     * makes it (local title, fixed cover), so that it stands in the list before its first excerpt; nothing when it
     * stands already. A new note refreshes the excerpt list.
     */
    fun checkOrCreateNoteSSC() {
        viewModelScope.launch(Dispatchers.IO) {
            if (CyriLinRepository.getActiveMakerNoteGuid(true, CyriLinExtractData.DEFAULT_SSC_ID) == null) {
                CyriLinNoteCreator.QuickNoteBuilder()
                    .setGuid(Evernote.randomUuid())
                    .setBookData(
                        CyriLinAppData(
                            Evernote.getAppContext().getString(R.string.txt_quick_note), "", "", "", "",
                            "https://cdn.obnevio.com/marker/marker_quicknote_cover.png"
                        )
                    )
                    .setSSC(true)
                    .build()
                    .createNote { ExcerptSyncEvent().sendEvent() }
            }
        }
    }
}
