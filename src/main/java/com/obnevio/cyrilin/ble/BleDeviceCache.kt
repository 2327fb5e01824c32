/*
 * Keeps the list of bound pen devices as one JSON string in account-independent preferences, and
 * tracks the bound MAC in a separate app preference. Every read parses the whole list, and every
 * write serialises the whole list again, so callers change the returned copy and then save it.
 * Reads first move older per-field preference values into the list format. Property updates apply
 * only to the device whose MAC is in the current ready-to-talk connection state. Such an update
 * creates that device's entry if the list lacks it.
 */
package com.obnevio.cyrilin.ble

import cyrilin.model.BleConnectionState
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.home.model.EMItemModel
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.utils.GsonUtils
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as Logger

object BleDeviceCache {

    private val appContext = Evernote.getInstance()

    /**
     * Returns a new list on each call, so changing it has no effect until it is saved. If parsing
     * fails, the error is logged and an empty list is returned.
     */
    fun getDeviceList() : ArrayList<CyriLinDeviceInfoEntity> {
        // 兼容老版本PREF数据读取
        if (!WithoutAccountPrefs.contains(appContext, "bind_device_list")) {
            getBindedMac()?.takeIf { it.isNotEmpty() }?.let { devMac ->
                val name = WithoutAccountPrefs.getString(appContext, "cyrilin_cache_name", "")
                val otaVersion = WithoutAccountPrefs.getString(appContext, "cyrilin_cache_ota_version", "")
                val leftHandMode = WithoutAccountPrefs.getBoolean(appContext, "cyrilin_cache_lefthand_mode", false)
                // Each legacy key falls back to a default when missing, for example 30 for the
                // screen-off time and true for awake and skip-page.
                val colors = WithoutAccountPrefs.getSerializableList(appContext, "cyrilin_cache_mark_colors") ?: CyriLinDeviceInfoEntity.DEFAULT_COLOR_LIST
                val screenOffTime = WithoutAccountPrefs.getLong(appContext, "cyrilin_cache_auto_screenoff_time", 30L)
                val awake = WithoutAccountPrefs.getBoolean(appContext, "cyrilin_cache_awake", true)
                val skipPage = WithoutAccountPrefs.getBoolean(appContext, "cyrilin_cache_skip_page", true)
                saveDeviceList(arrayListOf(
                    CyriLinDeviceInfoEntity(devMac, name, otaVersion, colors, leftHandMode, screenOffTime, awake, skipPage)
                ))
                // The legacy keys are removed only after the migrated entity has been saved.
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_name")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_ota_version")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_mark_colors")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_lefthand_mode")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_auto_screenoff_time")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_awake")
                WithoutAccountPrefs.remove(appContext, "cyrilin_cache_skip_page")
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "【CyriLin】【BLE】 重置设备信息Pref缓存数据")
                }
            }
        }
        return runCatching {
            ArrayList<CyriLinDeviceInfoEntity>().apply {
                for (entity in GsonUtils.fromJsonList(WithoutAccountPrefs.getString(appContext, "bind_device_list", ""), CyriLinDeviceInfoEntity::class.java)) {
                    add(entity)
                }
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, it, "【CyriLin】【BLE】 获取设备信息Pref缓存数据异常")
            }
        }.getOrDefault(arrayListOf())
    }

    /**
     * A null or empty MAC returns null without reading preferences; otherwise the first entry with
     * an equal MAC is returned.
     */
    fun findDeviceByMac(mac: String?) : CyriLinDeviceInfoEntity? {
        if (mac.isNullOrEmpty()) return null
        return getDeviceList().find { it.mac == mac }
    }

    fun getBindedMac() = AppPreferences.getStringValue("MARKER_PEN_BINDED", null)

    /**
     * Never returns null: if the bound MAC has no cached entry, a new entity is built with that
     * MAC, or with an empty MAC when none is bound. This entity is not saved.
     */
    fun getCurrentDevice() : CyriLinDeviceInfoEntity {
        return findDeviceByMac(getBindedMac()) ?: CyriLinDeviceInfoEntity(getBindedMac() ?: "")
    }

    fun clearAllDevices() {
        saveDeviceList(arrayListOf())
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 删除所有设备")
        }
    }

    /**
     * The log line is written even when no entry matches the MAC.
     */
    fun removeDevice(mac: String, reason: String) {
        val devices = getDeviceList()
        val index = devices.indexOfFirst { it.mac == mac }
        if (index != -1) {
            devices.removeAt(index)
            // When the bound device is removed, binding moves to the last remaining entry, or to
            // null if the list is now empty. For example, removing B from [A, B, C] while B is
            // bound makes C bound.
            if (getBindedMac() == mac) {
                setLastConnectedDevice(if (devices.isEmpty()) null else devices.last().mac, "removeDevice:$mac")
            }
            saveDeviceList(devices)
        }
        val message = "删除设备$mac：$reason"
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 " + message)
        }
    }

    fun setLastConnectedDevice(mac: String?, msg:String ) {
        AppPreferences.writeStringValue("MARKER_PEN_BINDED", mac)
        val message = "设置最后连接设备$mac: for $msg"
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 " + message)
        }
    }

    /**
     * Values of zero or less are ignored, as are an empty name, colour list or version in the
     * methods below.
     */
    fun updateAutoScreenOffTime(time: Long) {
        if (time <= 0) return
        updateCurrentDeviceProperty { it.autoScreenOffTime = time }
    }

    fun updateAwake(awake: Boolean) {
        updateCurrentDeviceProperty { it.awake = awake }
    }

    fun updateLeftHandMode(leftHandMode: Boolean) {
        updateCurrentDeviceProperty { it.leftHandMode = leftHandMode }
    }

    fun updateMarkColors(colors: List<Int>) {
        if (colors.isEmpty()) return
        updateCurrentDeviceProperty { it.markColors = colors }
    }

    fun updateName(name: String) {
        if (name.isEmpty()) return
        updateCurrentDeviceProperty { it.name = name }
    }

    fun updateOtaVersion(otaVersion: String) {
        if (otaVersion.isEmpty()) return
        updateCurrentDeviceProperty { it.otaVersion = otaVersion }
    }

    fun updateSkipPage(skipPage: Boolean) {
        updateCurrentDeviceProperty { it.skipPage = skipPage }
    }

    /**
     * The target MAC comes from the live connection state, not from the stored bound MAC. So while
     * no device is ready to talk, every update is silently dropped.
     */
    private fun updateCurrentDeviceProperty(update: (CyriLinDeviceInfoEntity)->Unit) {
        val currentBindMac = (MarkerStatusControllerComponent.markerStateFlow.value as? BleConnectionState.ReadyToTalk)?.bleDevice?.mac
        if (currentBindMac.isNullOrEmpty()) return
        val entity = (findDeviceByMac(currentBindMac) ?: CyriLinDeviceInfoEntity.createWithMac(currentBindMac)).apply { update(this) }
        saveDevice(entity)
    }

    /**
     * Rebuilds the list in the order of the items. An entry that is already cached keeps its other
     * fields, but its name and type come from the item. Cached devices that are not among the
     * items are dropped, and a null or empty item list clears the cache.
     */
    fun updateDevicesFromItems(items: List<EMItemModel>?) {
        if (items.isNullOrEmpty()) {
            saveDeviceList(arrayListOf())
            return
        }
        val devices = getDeviceList()
        val results = arrayListOf<CyriLinDeviceInfoEntity>().apply {
            items.forEach { item ->
                val device = devices.find { it.mac == item.mac }
                    ?: CyriLinDeviceInfoEntity.createWithMac(item.mac)
                device.name = item.name
                device.type = item.getCyriLinType().value
                add(device)
            }
        }
        saveDeviceList(results)
    }

    /**
     * Replaces the first entry with the same MAC at its position, or appends the entity when no
     * entry matches.
     */
    fun saveDevice(entity: CyriLinDeviceInfoEntity) {
        val devices = getDeviceList()
        val index = devices.indexOfFirst { it.mac == entity.mac }
        if (index != -1) {
            devices[index] = entity
        } else {
            devices.add(entity)
        }
        saveDeviceList(devices)
    }

    /**
     * Overwrites the stored list in full, so whatever it is given becomes the whole cache.
     */
    private fun saveDeviceList(list: ArrayList<CyriLinDeviceInfoEntity>) {
        WithoutAccountPrefs.putString(appContext, "bind_device_list", GsonUtils.toJson(list))
    }

    /**
     * Unlike the other update methods, this one does not check its value, so zero and negative
     * times are stored.
     */
    fun updatePausedTime(time: Long) {
        updateCurrentDeviceProperty { it.pausedTime = time }
    }
}
