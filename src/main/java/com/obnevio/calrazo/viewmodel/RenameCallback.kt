/*
 * Reports a device rename as a Boolean on calraZoRenameResult: true on any success callback,
 * without reading the response body, and false on any failure.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler

/**
 * 重命名设备回调
 */
class RenameCallback(
    private val calraZoRenameResult: MutableLiveData<Boolean>
) : ResponseHandler() {

    override fun onFailure(statusCode: Int, message: String?) {
        calraZoRenameResult.postValue(false)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        calraZoRenameResult.postValue(true)
    }
}
