/*
 * Stores the server's Pro bind flag into AccountPrefs under had_bind_ever_pin_pro. A reply without
 * hadBind writes false, and an empty response writes nothing. A parse error is caught and logged,
 * leaving the preference as it was.
 */
package com.obnevio.calrazo.helper

import android.text.TextUtils
import com.evernote.Evernote
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.utils.AccountPrefs
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as LogPrinter
import org.json.JSONObject

/**
 * 回调返回数据
 */
class ProBindStatusCallback : Callback() {

    override fun onSuccess(statusCode: Int, response: String?) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "[EVER_PIN] - request had bind calraZo result:$response")
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                val json = JSONObject(response)
                val hadBind = json.optBoolean("hadBind")
                // 确保设备信息实例已创建
                CalraZoDeviceInfo.instance
                AccountPrefs.putBoolean(Evernote.getAppContext(), "had_bind_ever_pin_pro", hadBind)
            }
        } catch (e: Exception) {
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "[EVER_PIN] - handle request hand bindCalraZo error:${e.message}")
            }
        }
    }

    /**
     * On failure the stored flag is left untouched; the error is only logged.
     */
    override fun onFailure(errorCode: Int, errorMsg: String?) {
        if (LogPrinter.isLoggable(5, null)) {
            LogPrinter.log(5, null, null, "[EVER_PIN] - request had bind calraZo error,errorCode:$errorCode errorMsg:$errorMsg")
        }
    }
}
