/*
 * Handles the hadBindEquipments reply. It saves the hadBind flag to account preferences under
 * "had_bind_calrazo". When the stored device has no equipmentId but the server reports a binding,
 * it marks that device recycled. Failures are only logged.
 */
package app.calrazo

import android.text.TextUtils
import app.calrazo.store.DeviceStore
import app.net.callback.ResponseHandler
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import com.evernote.Evernote
import logging3.Timber as Logger
import org.json.JSONObject

class HadBindCallback : ResponseHandler() {

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - " + "request had bind calraZo result:$response")
        }
        try {
            // A null or empty body returns before the preference is written, so the previously
            // stored value stays.
            if (TextUtils.isEmpty(response)) {
                return
            }
            val jsonObject = JSONObject(response!!)
            // optBoolean yields false when hadBind is missing or not a boolean.
            val hadBind = jsonObject.optBoolean("hadBind")
            deviceStore().apply {
                PreferenceUtils.putBoolean(Evernote.getAppContext(), "had_bind_calrazo", hadBind)
                // Example: an empty equipmentId with hadBind true sets recycled on the device
                // object, while a non-empty id leaves it unchanged. This method calls no
                // persistDevice.
                if (TextUtils.isEmpty(deviceStore().getDevice().equipmentId)
                    && hadBind
                ) {
                    deviceStore().apply {
                        getDevice().recycled = true
                    }
                }
            }
        } catch (ex: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + "handle request hand bindCalraZo error:" + ex)
            }
        }

    }

    override fun onFailure(statusCode: Int, response: String?) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null,
                "[EVER_PIN] - " + "request had bind calraZo error,errorCode:$statusCode errorMsg:$response")
        }
    }

    // Creates the shared DeviceStore on first use (double-checked locking).
    private fun deviceStore(): DeviceStore {
        if (DeviceStore.instance == null) {
            synchronized(DeviceStore::class.java) {
                if (DeviceStore.instance == null) {
                    DeviceStore.instance = DeviceStore()
                }
            }
        }
        return DeviceStore.instance!!
    }
}
