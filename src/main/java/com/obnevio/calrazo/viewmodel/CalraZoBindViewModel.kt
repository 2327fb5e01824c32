/*
 * Sends bind, rename, update and unbind requests for equipment to the service. Each method returns
 * a new LiveData that its response callback fills. Each method first checks whether the network is
 * reachable. When it is not, the method calls its own callback's onFailure directly, so observers
 * get the failure value and no request is sent. When it is, the method builds a JSON body, mostly
 * from the active device of the lazily created CalraZoDeviceInfo singleton, and sends it to a path
 * under getServiceUrl() with the auth token header. Only unbindDevice changes local state, and
 * only after a 2xx response.
 */
package com.obnevio.calrazo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.obnevio.everscan.util2.getAuthToken
import com.obnevio.everscan.util2.getServiceUrl
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.bean.BindResultBean
import com.obnevio.calrazo.bean.UnBindRequestBean
import interceptor.AppEventBusHolder
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as Logger
import org.json.JSONObject

class CalraZoBindViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Posts a BindResultBean. On success it carries the server's code, msg, activeTime and
     * expireTime. On a failure, an unparseable body or a missing commonResponse, it carries only
     * the generic communications error message.
     */
    fun bindDevice(
        equipmentId: String?,
        equipmentName: String?,
        type: Int
    ): LiveData<BindResultBean> {
        val mutableLiveData = MutableLiveData<BindResultBean>()
        val resultBean = BindResultBean()
        // success is cleared only on the offline path; the check after the request then posts the
        // error bean again, after onFailure has already posted it.
        var success = true
        val callback = object : Callback() {
            override fun onSuccess(statusCode: Int, responseBody: String) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "[EVER_PIN] - calrazo bindCalraZo userId:${AccountUtils.accountManager().getAccount().getUserId()}, response = $responseBody"
                    )
                }
                try {
                    val jsonObject = JSONObject(responseBody)
                    val commonResponseObj = jsonObject.optJSONObject("commonResponse")
                    // If commonResponse is absent, optJSONObject yields null and this call throws;
                    // the catch below reports that as the generic error. If commonResponse is
                    // present but has no code, optInt gives 0.
                    val code = commonResponseObj.optInt("code")
                    val msg = commonResponseObj.optString("msg")
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - calrazo bindCalraZo code = $code, msg = $msg")
                    }
                    val activeTime = jsonObject.optString("activeTime")
                    val expireTime = jsonObject.optString("expireTime")
                    resultBean.code = code
                    resultBean.msg = msg
                    resultBean.activeTime = activeTime
                    resultBean.expireTime = expireTime
                    mutableLiveData.postValue(resultBean)
                } catch (e: Exception) {
                    resultBean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
                    mutableLiveData.postValue(resultBean)
                }
            }

            override fun onFailure(statusCode: Int, responseBody: String?) {
                resultBean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
                mutableLiveData.postValue(resultBean)
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            success = false
            // This callback ignores statusCode, so 404 only marks the path; the message is the
            // same either way.
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            if (CalraZoDeviceInfo.instance == null) {
                synchronized(CalraZoDeviceInfo::class.java) {
                    if (CalraZoDeviceInfo.instance == null) {
                        CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                    }
                }
            }
            val device = CalraZoDeviceInfo.instance!!.getActiveDevice()
            val json = JSONObject().apply {
                put("equipmentId", equipmentId)
                put("equipmentName", equipmentName)
                put("type", type)
                // vendor and version are fixed literals here, while updateDeviceName sends the
                // cached device's own values.
                put("vendor", "com.xuezhiyou.calrazo")
                put("version", "0.0")
                put("equipmentInfo", device.equipmentInfo)
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${getServiceUrl()}, json = $json")
            }
            val request = AppEventBusHolder.getInstance().newRequest()
            request.url("${getServiceUrl()}/third/equipment/bindEquipment")
            request.addHeader("auth", getAuthToken())
            request.body(json.toString())
            request.execute(callback)
        }
        if (!success) {
            resultBean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
            mutableLiveData.postValue(resultBean)
        }
        // Returned right away; the value appears only when a callback posts.
        return mutableLiveData
    }

    /**
     * Posts true for any onSuccess, whatever the statusCode, and false on failure or when offline.
     * The new name is sent together with the cached device's other fields but is never written
     * into the cached device.
     */
    fun updateDeviceName(name: String): LiveData<Boolean> {
        val mutableLiveData = MutableLiveData<Boolean>()
        val callback = object : Callback() {
            override fun onSuccess(statusCode: Int, responseBody: String) {
                mutableLiveData.postValue(true)
            }

            override fun onFailure(statusCode: Int, responseBody: String?) {
                mutableLiveData.postValue(false)
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            if (CalraZoDeviceInfo.instance == null) {
                synchronized(CalraZoDeviceInfo::class.java) {
                    if (CalraZoDeviceInfo.instance == null) {
                        CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                    }
                }
            }
            val device = CalraZoDeviceInfo.instance!!.getActiveDevice()
            val json = JSONObject().apply {
                put("equipmentId", device.equipmentId)
                put("equipmentName", name)
                put("version", device.version)
                put("equipmentInfo", device.equipmentInfo)
                put("sn", device.sn)
                put("vendor", device.vendor)
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${getServiceUrl()}, json = $json")
            }
            val request = AppEventBusHolder.getInstance().newRequest()
            request.url("${getServiceUrl()}/third/equipment/updateEquipmentInfo")
            request.addHeader("auth", getAuthToken())
            request.body(json.toString())
            request.execute(callback)
        }
        return mutableLiveData
    }

    /**
     * Uses the whole active device, serialized by Gson, as the body, so every field Gson picks up
     * is sent. It shares the endpoint and the true/false rule with updateDeviceName.
     */
    fun updateDeviceInfo(): LiveData<Boolean> {
        val mutableLiveData = MutableLiveData<Boolean>()
        val callback = object : Callback() {
            override fun onSuccess(statusCode: Int, responseBody: String) {
                mutableLiveData.postValue(true)
            }

            override fun onFailure(statusCode: Int, responseBody: String?) {
                mutableLiveData.postValue(false)
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            if (CalraZoDeviceInfo.instance == null) {
                synchronized(CalraZoDeviceInfo::class.java) {
                    if (CalraZoDeviceInfo.instance == null) {
                        CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                    }
                }
            }
            val device = CalraZoDeviceInfo.instance!!.getActiveDevice()
            val json = Gson().toJson(device)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${getServiceUrl()}, json = $json")
            }
            val request = AppEventBusHolder.getInstance().newRequest()
            request.url("${getServiceUrl()}/third/equipment/updateEquipmentInfo")
            request.addHeader("auth", getAuthToken())
            request.body(json)
            request.execute(callback)
        }
        return mutableLiveData
    }

    /**
     * address is sent as equipmentId. The posted code is the HTTP status; when offline it is 404
     * even though nothing was sent.
     */
    fun unbindDevice(address: String): LiveData<UnBindRequestBean> {
        val mutableLiveData = MutableLiveData<UnBindRequestBean>()
        val resultBean = UnBindRequestBean()
        val callback = object : Callback() {
            override fun onSuccess(statusCode: Int, responseBody: String) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - unbind calrazo response:$responseBody")
                }
                resultBean.code = statusCode
                // Only a 2xx response changes local state. The device is flagged recycled, its
                // name is reset to the same model default that getDeviceModelPrefix uses, and the
                // cache for its sourceType() is saved. Any other onSuccess status still posts the
                // bean, with code set and msg left as it was.
                if (statusCode in 200..299) {
                    if (CalraZoDeviceInfo.instance == null) {
                        synchronized(CalraZoDeviceInfo::class.java) {
                            if (CalraZoDeviceInfo.instance == null) {
                                CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                            }
                        }
                    }
                    val device = CalraZoDeviceInfo.instance!!.getActiveDevice()
                    device.recycled = true
                    device.equipmentName = if (device.isCalraZoPlus) "EverREC2" else "EverREC"
                    if (CalraZoDeviceInfo.instance == null) {
                        synchronized(CalraZoDeviceInfo::class.java) {
                            if (CalraZoDeviceInfo.instance == null) {
                                CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                            }
                        }
                    }
                    // Persists the changes made above to the active device.
                    CalraZoDeviceInfo.instance!!.saveDeviceCache(device.sourceType())
                }
                mutableLiveData.postValue(resultBean)
            }

            override fun onFailure(statusCode: Int, responseBody: String?) {
                resultBean.code = statusCode
                resultBean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
                mutableLiveData.postValue(resultBean)
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            val json = JSONObject().apply {
                put("equipmentId", address)
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${getServiceUrl()}, json = $json")
            }
            val request = AppEventBusHolder.getInstance().newRequest()
            request.url("${getServiceUrl()}/third/equipment/unbindEquipment")
            request.addHeader("auth", getAuthToken())
            request.body(json.toString())
            request.execute(callback)
        }
        return mutableLiveData
    }
}
