/*
 * Posts the unbind outcome to unbindResult by writing the HTTP status code into the same
 * UnBindRequestBean on both paths. Only failure also sets msg to the generic communications error
 * string.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.calrazo.bean.UnBindRequestBean
import logging3.Timber as Logger

/**
 * 解绑回调
 */
class UnbindCallback(
    private val bean: UnBindRequestBean,
    private val unbindResult: MutableLiveData<UnBindRequestBean>
) : ResponseHandler() {

    override fun onFailure(statusCode: Int, message: String?) {
        bean.code = statusCode
        bean.msg = Evernote.getInstance().getString(R.string.generic_communications_error)
        unbindResult.postValue(bean)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - unbind calrazo response:$response")
        }
        // The response body is only logged, not parsed, and msg keeps its earlier value.
        bean.code = statusCode
        unbindResult.postValue(bean)
    }
}
