/*
 * Caches one CalraZoDevice in memory and mirrors it to app preferences as Gson JSON. getDevice
 * loads the cache from the stored string on first use. saveDevice stores incoming JSON and
 * replaces the cache by parsing it. persistDevice writes the cached object back, so edits to the
 * object that getDevice returns reach storage only after persistDevice. clearDevice drops only the
 * cache, so the next getDevice re-reads storage.
 */
package app.calrazo.store

import android.text.TextUtils
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import com.evernote.Evernote
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.calrazo.bean.CalraZoDevice
import logging3.Timber as Logger

/**
 * Keeps one CalraZoDevice in memory, backed by JSON stored under the "calrazo_device_data"
 * preference.
 */
class DeviceStore constructor(){
    internal var device: CalraZoDevice? = null

    /**
     * Writes an empty value under key_temp_material; any exception from the write is caught and
     * logged, not thrown to the caller.
     */
    fun saveTempMaterial() {
        try {
            PreferenceUtils.putString(Evernote.getAppContext(), "key_temp_material", "")
        }catch (e: Exception){
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - save temp material fail! error message:${e.message}")
            }
        }
    }

    fun getDevice() :CalraZoDevice {
        // Falls back to parsing the stored JSON, then to a new empty CalraZoDevice, so the result
        // is never null. That empty device is not written back until persistDevice.
        if(device!=null){
            return device!!
        }

        val deviceStr = PreferenceUtils.getString(Evernote.getAppContext(), "calrazo_device_data")
        if (!TextUtils.isEmpty(deviceStr)) {
            val assistTokenType = object : TypeToken<CalraZoDevice>() {
            }.type
            device = Gson().fromJson<CalraZoDevice>(deviceStr, assistTokenType)
        }

        if(device== null){
            device = CalraZoDevice()
        }
        return device!!
    }

    fun clearDevice(){
        device = null
    }

    fun saveDevice(calrazoDataJson:String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - save calrazo device info:$calrazoDataJson")
        }
        // The preference is written before parsing, so it keeps the new string even if fromJson
        // throws.
        PreferenceUtils.putString(Evernote.getAppContext(), "calrazo_device_data",  calrazoDataJson)
        val assistTokenType = object : TypeToken<CalraZoDevice>() {
        }.type
        device = Gson().fromJson<CalraZoDevice>(calrazoDataJson, assistTokenType)
    }

    fun persistDevice(){
        // Does nothing while the cache is null, for example right after clearDevice.
        device?.apply {
            PreferenceUtils.putString(Evernote.getAppContext(), "calrazo_device_data", Gson().toJson(this))
        }

    }

    companion object {
        /**
         * The getter creates a DeviceStore whenever the field is null, so assigning null gives a
         * fresh store on the next access.
         */
        var instance: DeviceStore? = null
        set
        get() {
            if (field == null) {
                field = DeviceStore()
            }
            return field
        }
    }
}
