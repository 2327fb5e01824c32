/*
 * Keeps in-memory copies of three device records, the plain, Plus and Pro, loaded on first use
 * from JSON strings in AccountPrefs and written back with Gson. Companion functions all go through
 * getInstanceOrCreate, so every read shares one instance's fields. The first read of a record
 * either parses the stored string or installs a blank CalraZoDevice, and that object stays until
 * clearCachedDevices or clearProDevice nulls the field. Writes run the other way:
 * saveCalraZoDeviceData or deleteDevice change the in-memory record, then saveDeviceCache
 * serializes it under a key chosen by its isCalraZoPlus flag. Binding flags, the real-time switch
 * and a temporary Material are separate prefs entries, read and written directly.
 */
package com.obnevio.calrazo

import android.text.TextUtils
import com.evernote.Evernote
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.calrazo.bean.CalraZoDevice
import com.obnevio.library.bean.Material
import com.obnevio.utils.AccountPrefs
import logging3.Timber as Logger
import logging2.Logger2.Companion.logDebug
import logging2.Logger2.Companion.logInfo
import marker.pen.RalveRixType
import app.util3.AppUtils

/**
 * Singleton that caches the CalraZo, CalraZoPlus and Pro device records in memory, backed by JSON
 * in AccountPrefs.
 */
class CalraZoDeviceInfo constructor() {

    /**
     * Each record is null until its first read and afterwards holds a parsed or blank device,
     * because the loaders assign the field before returning.
     */
    private var calraZoDevice: CalraZoDevice? = null
    private var calraZoPlusDevice: CalraZoDevice? = null
    /**
     * The Pro record is loaded and saved by its own methods and under its own key, and
     * clearCachedDevices leaves it alone.
     */
    private var calraZoProDevice: CalraZoDevice? = null

    /**
     * 优先使用的设备
     */
    private var prioritySource = RalveRixType.CalraZoPlus

    companion object {
        /**
         * The single shared instance; all cached records live on it, so replacing it discards
         * every in-memory device at once.
         */
        internal var instance: CalraZoDeviceInfo? = null

        private fun getCalraZoPlusDeviceData(calraZoDeviceInfo: CalraZoDeviceInfo): CalraZoDevice {
            // A set field is returned without touching prefs. The field is assigned inside the
            // block, so the next call takes the fast path.
            return calraZoDeviceInfo.calraZoPlusDevice ?: kotlin.runCatching {
                val cache: String = AccountPrefs.getString(
                    Evernote.getAppContext(),
                    "calrazo_plus_device_data"
                )
                if (cache.isNotEmpty()) {
                    calraZoDeviceInfo.calraZoPlusDevice = Gson().fromJson<CalraZoDevice>(
                        cache,
                        object : TypeToken<CalraZoDevice>() {}.type
                    )
                }
                logInfo("get EverREC2 cache info :" + calraZoDeviceInfo.calraZoPlusDevice)
                // This is still null when the stored string is empty. An exception from the prefs
                // read or from Gson is turned into null by getOrNull, and both cases reach the
                // blank fallback.
                calraZoDeviceInfo.calraZoPlusDevice
            }.getOrNull() ?: CalraZoDevice().also {
                // 无缓存或读取失败时使用空设备
                calraZoDeviceInfo.calraZoPlusDevice = it
            }
        }

        private fun getCalraZoDeviceData(calraZoDeviceInfo: CalraZoDeviceInfo): CalraZoDevice {
            // Same lookup as the Plus record, under the plain CalraZo prefs key.
            return calraZoDeviceInfo.calraZoDevice ?: kotlin.runCatching {
                val cache: String = AccountPrefs.getString(
                    Evernote.getAppContext(),
                    "calrazo_device_data"
                )
                if (cache.isNotEmpty()) {
                    calraZoDeviceInfo.calraZoDevice = Gson().fromJson<CalraZoDevice>(
                        cache,
                        object : TypeToken<CalraZoDevice>() {}.type
                    )
                }
                logInfo("get EverREC cache info :" + calraZoDeviceInfo.calraZoDevice)
                calraZoDeviceInfo.calraZoDevice
            }.getOrNull() ?: CalraZoDevice().also {
                // 无缓存或读取失败时使用空设备
                calraZoDeviceInfo.calraZoDevice = it
            }
        }

        /**
         * 获取当前使用的设备 CalraZo or CalraZoPlus
         */
        fun getActiveDevice(): CalraZoDevice {
            // Delegates to the shared instance, so the priority source set there decides the
            // result.
            return getInstanceOrCreate().getActiveDevice()
        }

        private fun getCalraZoDevice(): CalraZoDevice {
            val instanceOrCreate: CalraZoDeviceInfo = getInstanceOrCreate()
            return getCalraZoDeviceData(instanceOrCreate)
        }

        /**
         * Public, unlike the plain-record getter, which outside code reaches only through
         * getDeviceByType.
         */
        fun getCalraZoPlusDevice(): CalraZoDevice {
            val calraZoPlusDevice: CalraZoDevice
            val instanceOrCreate: CalraZoDeviceInfo = getInstanceOrCreate()
            calraZoPlusDevice = getCalraZoPlusDeviceData(instanceOrCreate)
            return calraZoPlusDevice
        }

        /**
         * The null check is repeated inside the lock so that a thread that waited on it sees the
         * instance made by the thread before it and does not create a second one.
         */
        fun getInstanceOrCreate(): CalraZoDeviceInfo {
            if (instance == null) {
                synchronized(CalraZoDeviceInfo::class.java) {
                    if (instance == null) {
                        instance = CalraZoDeviceInfo()
                    }
                }
            }
            return instance!!
        }

        fun isMetaInfoValid(): Boolean {
            // The Plus record is checked first, and because || short-circuits, the plain record is
            // loaded from prefs only when the Plus meta info is not valid.
            return getCalraZoPlusDevice().metaInfoValid() || getCalraZoDevice().metaInfoValid()
        }

        fun getDeviceByType(type: Int): CalraZoDevice {
            // Any type other than CalraZoPlus maps to the plain CalraZo record.
            return if (RalveRixType.CalraZoPlus.type == type) {
                getCalraZoPlusDevice()
            } else {
                getCalraZoDevice()
            }
        }

        fun isCalraZoPlus(): Boolean {
            // Reports on whichever record won the priority order in getActiveDevice, or on the
            // blank device if none qualified.
            return getActiveDevice().isCalraZoPlus
        }
    }

    /**
     * 获取当前使用的设备 CalraZo or CalraZoPlus
     */
    fun getActiveDevice(): CalraZoDevice {
        // Order: the priority source if valid, then the other if valid, then the priority source
        // if recycled-valid, then the other. For example, with Plus first, a recycled Plus and a
        // valid CalraZo returns CalraZo. If none qualifies, a new blank device is returned and not
        // cached.
        return if (AppUtils.isCalraZoPlus(prioritySource)) {
            // Each getter is called up to twice per branch, but after the first call it returns
            // the same cached object, so the repeats cost only a field read.
            when {
                getCalraZoPlusDevice().isValid() -> {
                    getCalraZoPlusDevice()
                }
                getCalraZoDevice().isValid() -> {
                    getCalraZoDevice()
                }
                getCalraZoPlusDevice().isValidRecycled() -> {
                    getCalraZoPlusDevice()
                }
                getCalraZoDevice().isValidRecycled() -> {
                    getCalraZoDevice()
                }
                else -> {
                    CalraZoDevice()
                }
            }
        } else {
            // Mirror of the branch above with the plain record tried first at each stage.
            when {
                getCalraZoDevice().isValid() -> {
                    getCalraZoDevice()
                }
                getCalraZoPlusDevice().isValid() -> {
                    getCalraZoPlusDevice()
                }
                getCalraZoDevice().isValidRecycled() -> {
                    getCalraZoDevice()
                }
                getCalraZoPlusDevice().isValidRecycled() -> {
                    getCalraZoPlusDevice()
                }
                else -> {
                    CalraZoDevice()
                }
            }
        }
    }

    /**
     * Read from its own key with a default of false, independent of the CalraZo and Plus flags.
     */
    fun isCalraZoProBound(): Boolean {
        return AccountPrefs.getBoolean(
            Evernote.getAppContext(),
            "had_bind_ever_pin_pro", false
        )
    }

    /**
     * Either the CalraZo or the Plus flag counts. The Pro binding is tracked separately.
     */
    fun isCalraZoBound(): Boolean {
        return AccountPrefs.getBoolean(
            Evernote.getAppContext(),
            "had_bind_calrazo", false
        ) || AccountPrefs.getBoolean(
            Evernote.getAppContext(), "had_bind_calrazo_plus", false
        )
    }

    /**
     * 清除缓存的everpin数据
     */
    fun clearCachedDevices() {
        // Only the in-memory copies are dropped. The prefs strings remain, so the next read
        // reloads them.
        calraZoPlusDevice = null
        calraZoDevice = null
    }

    fun clearProDevice() {
        // The prefs string is kept, so the next getCalraZoProDeviceData parses it again.
        calraZoProDevice = null
    }

    /**
     * The write-back finds the record again through getDeviceByType, so it persists the object
     * just stored only when sourceType() reports Plus exactly when isCalraZoPlus is true.
     */
    fun saveCalraZoDeviceData(json: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - save calrazo device info:$json")
        }
        // Malformed JSON throws here, and the exception reaches the caller because nothing catches
        // it.
        val device = Gson().fromJson<CalraZoDevice>(json, object : TypeToken<CalraZoDevice?>() {}.type)
        if (device.isCalraZoPlus) {
            calraZoPlusDevice = device
        } else {
            calraZoDevice = device
        }
        saveDeviceCache(device.sourceType())
    }

    /**
     * The input string is stored before parsing and as given, unlike the other records, which are
     * re-serialized from the parsed object.
     */
    fun saveCalraZoProDeviceData(json: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - save calrazoPro device info:$json")
        }
        AccountPrefs.putString(Evernote.getAppContext(), "calrazo_pro_device_data", json)
        calraZoProDevice = Gson().fromJson(json, object : TypeToken<CalraZoDevice?>() {}.type)
    }

    /**
     * Lookup order: memory, then prefs, then a blank device. The blank is stored in the field, so
     * later calls return that same object.
     */
    fun getCalraZoProDeviceData(): CalraZoDevice {
        if (calraZoProDevice != null) {
            return calraZoProDevice as CalraZoDevice
        }
        val json = AccountPrefs.getString(Evernote.getAppContext(), "calrazo_pro_device_data")
        // TextUtils.isEmpty treats a null and an empty string alike, so either one skips parsing.
        if (!TextUtils.isEmpty(json)) {
            calraZoProDevice = Gson().fromJson(json, object : TypeToken<CalraZoDevice?>() {}.type)
        }
        if (calraZoProDevice == null) {
            calraZoProDevice = CalraZoDevice()
        }
        return calraZoProDevice!!
    }

    /**
     * Defaults to true when the key has never been written.
     */
    fun isRealTimeSwitchOn(): Boolean {
        return AccountPrefs.getBoolean(
            Evernote.getAppContext(), "calrazo_real_time_switcher", true
        )
    }

    /**
     * Only two keys exist, so any source type that AppUtils does not count as Plus writes the
     * plain flag.
     */
    fun setBound(sourceType: RalveRixType, isBind: Boolean) {
        AccountPrefs.putBoolean(
            Evernote.getAppContext(),
            if (AppUtils.isCalraZoPlus(sourceType)) "had_bind_calrazo_plus" else "had_bind_calrazo",
            isBind
        )
    }

    /**
     * Held only in memory and starts as CalraZoPlus. It affects only the order used by
     * getActiveDevice.
     */
    fun setPrioritySource(sourceType: RalveRixType, tag: String?) {
        prioritySource = sourceType
        logInfo("priority use source:${sourceType} for ${tag}")
    }

    /**
     * The key follows the record's own isCalraZoPlus flag, not the type passed in. A record that
     * was never loaded is read from prefs or created blank first, and then written.
     */
    fun saveDeviceCache(sourceType: RalveRixType) {
        val device: CalraZoDevice = getDeviceByType(sourceType.type)
        val key: String = if (device.isCalraZoPlus) {
            "calrazo_plus_device_data"
        } else {
            "calrazo_device_data"
        }
        AccountPrefs.putString(Evernote.getAppContext(), key, Gson().toJson(device))
        logDebug("save ${device.skuName()} cache info :${device}")
    }

    /**
     * Soft delete: the record is flagged recycled and persisted, not removed. getActiveDevice can
     * still return it in its later stages through isValidRecycled.
     */
    fun deleteDevice(deleteType: RalveRixType) {
        val device = getDeviceByType(deleteType.type)
        device.let {
            it.recycled = true
            logInfo("signDelete ${it.skuName()}:${it.equipmentId}")
            saveDeviceCache(deleteType)
        }
    }

    /**
     * Unlike deleteDevice, this drops the record from memory and from prefs, so the next read
     * yields a blank device. Nothing happens when the equipmentId is empty or null.
     */
    fun deleteProDevice() {
        if (!TextUtils.isEmpty(getCalraZoProDeviceData().equipmentId)) {
            getCalraZoProDeviceData().recycled = true
            calraZoProDevice = null
            AccountPrefs.remove(Evernote.getAppContext(), "calrazo_pro_device_data")
        }
    }

    /**
     * Writes an empty string rather than removing the key, which getTempMaterial reads as no
     * material. Failures are logged and swallowed.
     */
    fun clearTempMaterial() {
        try {
            val appContext = Evernote.getAppContext()
            val key = "key_temp_material"
            val empty = ""
            AccountPrefs.putString(appContext, key, empty)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - save temp material fail! error message:${e.message}")
            }
        }

    }

    /**
     * Returns null both when nothing is stored and when parsing fails, so callers cannot tell the
     * two apart.
     */
    fun getTempMaterial(): Material? {
        val json = AccountPrefs.getString(
            Evernote.getAppContext(),
            "key_temp_material"
        )
        if (TextUtils.isEmpty(json)) {
            return null
        }
        var material: Material? = null
        try {
            material = Gson().fromJson<Material?>(json, object : TypeToken<Material?>() {}.type)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - get temp material fail! error message:${e.message}")
            }
        }
        return material
    }
}
