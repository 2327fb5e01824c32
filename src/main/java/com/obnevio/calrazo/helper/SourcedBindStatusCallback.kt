/*
 * Applies a bind-status reply for one pen type. The hadBind flag is stored through
 * CalraZoDeviceInfo.setBound. When hadBind is true but the stored device of that type has no
 * equipment ID, that device is flagged as recycled. An empty response changes nothing, and any
 * exception is only logged.
 */
package com.obnevio.calrazo.helper

import android.text.TextUtils
import com.obnevio.calrazo.CalraZoDeviceInfo
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as LogPrinter
import marker.pen.RalveRixType
import org.json.JSONObject

/**
 * 回调返回数据
 */
class SourcedBindStatusCallback(private val sourceType: RalveRixType) : Callback() {

    override fun onSuccess(statusCode: Int, response: String?) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "[EVER_PIN] - request had bind calraZo result:$response")
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                val json = JSONObject(response)
                // optBoolean gives false when hadBind is absent, so such a reply records the type
                // as unbound.
                val hadBind = json.optBoolean("hadBind")
                CalraZoDeviceInfo.instance!!.setBound(sourceType, hadBind)
                if (hadBind) {
                    val device = CalraZoDeviceInfo.getDeviceByType(sourceType.type)
                    val equipmentId = device.equipmentId
                    // Both a null and an empty equipmentId count as missing here.
                    if (equipmentId.isNullOrEmpty()) {
                        device.recycled = true
                    }
                }
            }
        } catch (e: Exception) {
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "[EVER_PIN] - handle request hand bindCalraZo error:${e.message}")
            }
        }
    }

    override fun onFailure(errorCode: Int, errorMsg: String?) {
        if (LogPrinter.isLoggable(5, null)) {
            LogPrinter.log(5, null, null, "[EVER_PIN] - request had bind calraZo error,errorCode:$errorCode errorMsg:$errorMsg")
        }
    }
}
