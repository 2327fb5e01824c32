/*
 * Turns the bind request's HTTP result into a BindResultBean posted to calraZoBindResult, so
 * observers receive the same bean instance on failure, on success and on an unreadable body. On
 * success, the commonResponse code and msg and the top-level activeTime and expireTime are copied
 * into the bean. Every failure path only overwrites msg with the generic communications error
 * string.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.calrazo.bean.BindResultBean
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * 绑定返回数据
 */
class BindCallback(
    private val bean: BindResultBean,
    private val calraZoBindResult: MutableLiveData<BindResultBean>
) : ResponseHandler() {

    /**
     * Only msg is set here, so code keeps whatever value the bean already held.
     */
    override fun onFailure(statusCode: Int, message: String?) {
        bean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
        calraZoBindResult.postValue(bean)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[EVER_PIN] - calrazo bindCalraZo userId:" +
                    "${AccountUtils.accountManager().account.userId}, response = $response"
            )
        }
        // Every field is read before any is assigned, so a parse error leaves the bean unchanged
        // except for msg in the catch branch.
        try {
            val jsonBody = JSONObject(response)
            val jsonCommonResponse = jsonBody.optJSONObject("commonResponse")
            val code = jsonCommonResponse.optInt("code")
            val msg = jsonCommonResponse.optString("msg")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - calrazo bindCalraZo code = $code, msg = $msg")
            }
            val activeTime = jsonBody.optString("activeTime")
            val expireTime = jsonBody.optString("expireTime")
            bean.code = code
            bean.msg = msg
            bean.activeTime = activeTime
            bean.expireTime = expireTime
            calraZoBindResult.postValue(bean)
            return
        } catch (e: Exception) {
            bean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
            calraZoBindResult.postValue(bean)
        }
    }
}
