/*
 * Reports a device-info update as a Boolean on calraZoDeviceInfoResult: true on any success
 * callback, ignoring the response body, and false on any failure.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler

/**
 * 更新设备信息回调
 */
class UpdateInfoCallback(
    private val calraZoDeviceInfoResult: MutableLiveData<Boolean>
) : ResponseHandler() {

    override fun onFailure(statusCode: Int, message: String?) {
        calraZoDeviceInfoResult.postValue(false)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        calraZoDeviceInfoResult.postValue(true)
    }
}
