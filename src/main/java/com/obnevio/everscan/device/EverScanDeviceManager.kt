/*
 * Keeps the scanners known to the signed-in account as Gson JSON in AccountPrefs, next to
 * per-account flags that record whether each model has ever been bound. Every stored read goes
 * through loadDeviceList, and every write replaces the whole JSON string, so each synchronized
 * writer does a full load, modify, save cycle. checkBoundDevices refreshes the bound flags from
 * the server, and the get...Device lookups combine those flags with the stored list. Connection
 * state lives only in memory: the current device, one LiveData per equipmentId, and maps of names,
 * codes and SSIDs that are lost when the process ends.
 */
package com.obnevio.everscan.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.everscan.ui.ConnectStateLiveData
import com.obnevio.utils.AccountPrefs
import com.obnevio.everscan.util2.getAuthToken
import com.obnevio.everscan.util2.getServiceUrl
import logging3.Timber as AppLogger
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject
import app.util3.AppUtils
import java.util.HashMap
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object EverScanDeviceManager: AnkoLogger {

    /**
     * Application context, so this process-wide object never holds on to an activity.
     */
    private val appContext: Context = Evernote.getAppContext()
    /**
     * Filled lazily by getConnectStateLiveData, one entry per equipmentId, and never emptied.
     */
    private val connectStates = HashMap<String, MutableLiveData<EverScanDeviceInfo>>()
    internal val currentDeviceLiveData = MutableLiveData<EverScanDeviceInfo>()
    /**
     * Set only by setCurrentConnectedDevice and kept in memory, not in prefs.
     */
    private var currentDevice: EverScanDeviceInfo? = null
    /**
     * These maps are keyed by equipmentId, held only in memory and not guarded by the synchronized
     * writers below.
     */
    private var autoConnectFlags = HashMap<String, Boolean>()
    private var wifiSsids = HashMap<String, String>()
    private var equipmentNames = HashMap<String, String>()
    private var equipmentCodes = HashMap<String, Int>()

    /**
     * Each key ends with the current account's userId, read afresh on every call, so flags and
     * device lists of different accounts never mix.
     */
    private fun getProOwnedKey() = "ONCE_OWNED_PRO_" + AccountUtils.accountManager().currentAccount().userId()
    private fun getProPlusOwnedKey() = "ONCE_OWNED_PRO_PLUS_" + AccountUtils.accountManager().currentAccount().userId()
    private fun getStdOwnedKey() = "ONCE_OWNED_STD_" + AccountUtils.accountManager().currentAccount().userId()
    private fun getDeviceListKey() = "EVERSCAN_DEVICE_LIST_" + AccountUtils.accountManager().currentAccount().userId()

    fun setStdBound(boolean: Boolean) {
        AccountPrefs.putBoolean(appContext, getStdOwnedKey(), boolean)
    }

    fun setProBound(boolean: Boolean) {
        AccountPrefs.putBoolean(appContext, getProOwnedKey(), boolean)
    }

    fun setProPlusBound(boolean: Boolean) {
        AccountPrefs.putBoolean(appContext, getProPlusOwnedKey(), boolean)
    }

    /**
     * Replaces the whole stored list with list: entries stored before but absent from list are
     * dropped, and the items of list are modified in place before they are serialized.
     */
    @Synchronized
    fun saveDeviceList(list: List<EverScanDeviceInfo>) {
        val oldList = loadDeviceList()
        list.forEach { new ->
            oldList.forEach { old ->
                if (old.equipmentId == new.equipmentId) {
                    // keep the locally stored deleteAfterSync value
                    new.deleteAfterSync = old.deleteAfterSync
                }
            }
        }
        AccountPrefs.putString(appContext, getDeviceListKey(), Gson().toJson(list))
    }

    /**
     * An entry is dropped when any one of equipmentId, vendor or type matches, so storing a new
     * STD scanner removes an older STD entry even if its equipmentId differs; the new entry is
     * then appended at the end.
     */
    @Synchronized
    fun upsertDevice(equipment: EverScanDeviceInfo) {
        // 移除重复的设备，如 StdA 和 StdB 保留最新的一个
        val list = loadDeviceList().toMutableList()
        list.filter {
            it.equipmentId == equipment.equipmentId || it.vendor == equipment.vendor || it.type == equipment.type
        }.apply {
            list.removeAll(this)
        }
        list.add(equipment)
        AccountPrefs.putString(appContext, getDeviceListKey(), Gson().toJson(list))
    }

    /**
     * Only models whose bound flag is still false are queried, so a flag that has become true is
     * not asked about again here. A response without a boolean hadBind, and any failure callback,
     * leave the flag unchanged.
     */
    fun checkBoundDevices() {
        val typeList = mutableListOf<EverScanType>()
        // The destructured names follow the order of this list, so reordering one without the
        // other mixes up the flags.
        val (isBoundProPlus, isBoundPro, isBoundStd) = listOf(
            getProPlusOwnedKey(),
            getProOwnedKey(),
            getStdOwnedKey()
        ).map {
            AccountPrefs.getBoolean(appContext, it, false)
        }
        if (!isBoundProPlus)
            typeList.add(EverScanType.PRO_PLUS)
        if (!isBoundPro)
            typeList.add(EverScanType.PRO)
        if (!isBoundStd)
            typeList.add(EverScanType.STD)
        typeList.forEach {
            // The enum code goes in the request body, e.g. PRO_PLUS sends {"type":6}.
            val type = it.value
            val callback = object : Callback() {

                override fun onFailure(errorCode: Int, error: String) {

                }

                override fun onSuccess(responseCode: Int, response: String) {
                    val result = kotlin.runCatching {
                        // 用json获取hadBind
                        val json = JSONObject(response)
                        json.getBoolean("hadBind")
                    }
                    if (result.isSuccess) {
                        // apply bound
                        val bound = result.getOrThrow()
                        // The flag takes whatever hadBind says, so a false answer keeps the model
                        // in the next call's query list.
                        if (it == EverScanType.PRO_PLUS) setProPlusBound(bound)
                        if (it == EverScanType.PRO) setProBound(bound)
                        if (it == EverScanType.STD) setStdBound(bound)
                    }
                }

            }
            // On tablets no request is sent for any type, so the flags keep their stored values.
            if (DisplayUtils.isTablet(Evernote.getAppContext())) return@forEach
            val json = JSONObject().apply {
                put("type", type)
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - serviceUrl = ${getServiceUrl()}, json = $json")
            }
            AppEventBusHolder.getInstance().newRequest().apply {
                url("${getServiceUrl()}/third/equipment/hadBindEquipments")
                addHeader("auth", getAuthToken())
                body(json.toString())
                execute(callback)
            }
        }
    }

    /**
     * Recycled entries, such as the placeholders built by the get...Device lookups, are never
     * persisted through this path.
     */
    @Synchronized
    fun addDevice(equipment: EverScanDeviceInfo) {
        // if recycled, don't add to the list
        if (equipment.recycled) return
        upsertDevice(equipment)
    }

    /**
     * Deletes every stored entry whose recycled flag is set, then rewrites the list.
     */
    @Synchronized
    fun clearRecycledDevices() {
        val list = loadDeviceList().toMutableList()
        val deduplicatedList = list.filter {
            it.recycled
        }
        list.removeAll(deduplicatedList)
        AccountPrefs.putString(appContext, getDeviceListKey(), Gson().toJson(list))
    }

    /**
     * Returns an empty list when nothing is stored or when the stored JSON cannot be parsed; in
     * the latter case the next write overwrites the unreadable value.
     */
    fun loadDeviceList(): List<EverScanDeviceInfo> {
        val json = AccountPrefs.getString(appContext, getDeviceListKey())
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - $json")
        }
        if (json.isEmpty()) return emptyList()
        return try {
            val type = object : TypeToken<List<EverScanDeviceInfo>>() {}.type
            Gson().fromJson<List<EverScanDeviceInfo>>(json, type)
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "[SCAN_PEN] - json2Object error :" + AppUtils.getStackTraceText(e))
            }
            emptyList()
        }
    }

    // current connected device
    fun getCurrentDevice(): EverScanDeviceInfo? = currentDevice

    /**
     * False when no device is connected.
     */
    fun isCurrentDeleteAfterSync(): Boolean {
        return getCurrentDevice()?.deleteAfterSync ?: false
    }

    /**
     * Goes through the per-model lookups, so a bound model absent from the list yields a recycled
     * placeholder rather than null.
     */
    fun getDeviceByType(everType: EverScanType): EverScanDeviceInfo? {
        return when(everType) {
            EverScanType.STD -> {
                getStdDevice()
            }
            EverScanType.PRO -> {
                getProDevice()
            }
            EverScanType.PRO_PLUS -> {
                getProPlusDevice()
            }
        }
    }

    fun getCurrentDeviceLiveData() = currentDeviceLiveData

    fun getEquipmentName(equipment: EverScanDeviceInfo): String {
        return equipmentNames[equipment.equipmentId] ?: ""
    }

    /**
     * Creates the LiveData on first request and returns the same instance afterwards, so observers
     * and updateDevice share one object per equipmentId.
     */
    fun getConnectStateLiveData(equipment: EverScanDeviceInfo): MutableLiveData<EverScanDeviceInfo> {
        if (connectStates[equipment.equipmentId] == null) {
            connectStates[equipment.equipmentId] = MutableLiveData()
        }
        return connectStates[equipment.equipmentId]!!
    }

    /**
     * 0 when no code has been set for this equipmentId.
     */
    fun getEquipmentCode(equipment: EverScanDeviceInfo): Int {
        return equipmentCodes[equipment.equipmentId] ?: 0
    }

    /**
     * Returns the first stored PRO_PLUS entry. If none is stored, the bound flag decides: bound
     * gives a fresh placeholder that addDevice will refuse to save, unbound gives null.
     */
    fun getProPlusDevice(): EverScanDeviceInfo? {
        val isBound = AccountPrefs.getBoolean(appContext, getProPlusOwnedKey(), false)
        if (isBound) {
            val list = loadDeviceList()
            list.forEach {
                if (it.type == EverScanType.PRO_PLUS.value) {
                    return it
                }
            }
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - location no device ${Gson().toJson(list)}")
            }
            // if not in the list, create a placeholder marked as recycled
            return EverScanDeviceInfo("Everscan pro⁺", "EverSCANPRO⁺", EverScanType.PRO_PLUS.value, "com.xuezhiyou.everscan.pro", "0.0.0", "EverSCAN").apply {
                recycled = true
            }
        } else {
            loadDeviceList().forEach {
                if (it.type == EverScanType.PRO_PLUS.value) {
                    return it
                }
            }
            return null
        }
    }

    /**
     * Same lookup as getProPlusDevice, for PRO entries.
     */
    fun getProDevice(): EverScanDeviceInfo? {
        val isBound = AccountPrefs.getBoolean(appContext, getProOwnedKey(), false)
        if (isBound) {
            val list = loadDeviceList()
            list.forEach {
                if (it.type == EverScanType.PRO.value) {
                    return it
                }
            }
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - location no device ${Gson().toJson(list)}")
            }
            // if not in the list, create a placeholder marked as recycled
            return EverScanDeviceInfo("Everscan pro", "EverSCANPRO", EverScanType.PRO.value, "com.xuezhiyou.everscan.pro", "0.0.0", "EverSCAN").apply {
                recycled = true
            }
        } else {
            loadDeviceList().forEach {
                if (it.type == EverScanType.PRO.value) {
                    return it
                }
            }
            return null
        }
    }

    /**
     * For example, a bound PRO_PLUS with no stored entry yields a recycled placeholder, so a
     * stored PRO is returned; if both results are recycled, the PRO_PLUS one wins.
     */
    fun getActiveDevice(): EverScanDeviceInfo? {
        // prefer a non-recycled pro⁺, then a non-recycled pro, else whichever exists
        val proPlus = getProPlusDevice()
        val pro = getProDevice()
        if (proPlus != null && !proPlus.recycled) return proPlus
        if (pro != null && !pro.recycled) return pro
        return proPlus ?: pro
    }

    fun getWifiSsid(macAddress: String): String? {
        return wifiSsids[macAddress]
    }

    /**
     * Same lookup as getProPlusDevice, for STD entries.
     */
    fun getStdDevice(): EverScanDeviceInfo? {
        val isBound = AccountPrefs.getBoolean(appContext, getStdOwnedKey(), false)
        if (isBound) {
            val list = loadDeviceList()
            list.forEach {
                if (it.type == EverScanType.STD.value) {
                    return it
                }
            }
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - location no device ${Gson().toJson(list)}")
            }
            // if not in the list, create a placeholder marked as recycled
            return EverScanDeviceInfo("EverScan", "EverScan", EverScanType.STD.value, "xuezhiyou", "0.0.0", "EverSCAN").apply {
                recycled = true
            }
        } else {
            loadDeviceList().forEach {
                if (it.type == EverScanType.STD.value) {
                    return it
                }
            }
            return null
        }
    }

    /**
     * Drops stored entries whose type matches no EverScanType value, i.e. any code other than 0, 1
     * or 6.
     */
    fun getSupportedDevices(): List<EverScanDeviceInfo> {
        val supportedTypes = EverScanType.values().map { it.value }
        val devices = loadDeviceList().filter { supportedTypes.contains(it.type) }
        return devices
    }

    /**
     * A MAC that matches a stored, non-recycled entry decides the type; otherwise the lowercased
     * name does. The pro⁺ test must come first because any name containing pro⁺ also contains pro:
     * EverSCANPRO⁺ becomes everscanpro⁺ and maps to PRO_PLUS, while a name with neither gives STD.
     */
    fun getTypeByBleName(deviceName: String, deviceMac: String?): EverScanType {
        // compare mac, if bound, return its type
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - getTypeByBleName : deviceName = $deviceName, deviceMac:$deviceMac")
        }
        if (deviceMac != null && deviceMac.isNotEmpty()) {
            val list = loadDeviceList()
            list.firstOrNull {
                it.equipmentId == deviceMac && !it.recycled
            }?.apply {
                val everType = this.everScanType
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - getTypeByBleName : already binded, type is: ${everType.name}")
                }
                return everType
            }
        }
        if (deviceName.lowercase(Locale.getDefault()).contains("pro⁺")) {
            return EverScanType.PRO_PLUS
        }
        if (deviceName.lowercase(Locale.getDefault()).contains("pro")) {
            return EverScanType.PRO
        }
        return EverScanType.STD
    }

    /**
     * A null device name becomes empty, which gives STD unless the MAC matches a stored entry.
     */
    fun getTypeByGatt(gatt: BluetoothGatt): EverScanType {
        return getTypeByBleName(gatt.device.name ?: "", gatt.device?.address)
    }

    /**
     * Runs block first so both LiveData posts carry the changed values; postValue allows calls
     * from any thread. A non-silent update also persists the device through addDevice, which skips
     * recycled entries and replaces matching ones.
     */
    fun EverScanDeviceInfo.updateDevice(
        silent: Boolean,
        block: EverScanDeviceInfo.() -> Unit,
    ) {
        block(this)
        getConnectStateLiveData(this).postValue(this)
        currentDeviceLiveData.postValue(this)
        // silent updating, don't save to prefs
        if (!silent) addDevice(this)
    }

    fun setAutoConnect(equipmentId: String, autoConnect: Boolean) {
        autoConnectFlags[equipmentId] = autoConnect
    }

    /**
     * Only the in-memory current device changes here; the stored list is read but not rewritten,
     * because every other device is updated silently, with false passed to
     * ConnectStateLiveData.updateState.
     */
    fun setCurrentConnectedDevice(device: EverScanDeviceInfo) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - setCurrentConnectedDevice : ${Gson().toJson(device)}")
        }
        currentDevice = device
        // update the connect state of the other devices
        val list = loadDeviceList()
        val removeList = list.filter {
            it.equipmentId != device.equipmentId
        }
        removeList.forEach {
            it.updateDevice(true) {
                ConnectStateLiveData.updateState(equipmentId, false)
            }
        }
    }

    fun setEquipmentName(equipment: EverScanDeviceInfo, name: String) {
        equipmentNames[equipment.equipmentId] = name
    }

    fun setEquipmentCode(equipment: EverScanDeviceInfo, code: Int) {
        equipmentCodes[equipment.equipmentId] = code
    }

    fun setWifiSsid(equipmentId: String, ssid: String) {
        wifiSsids[equipmentId] = ssid
    }
}
