/*
 * Callback pair delivering either a typed response or a failure message.
 */
package com.obnevio.cyrilin.ble

import app.rpc.responses.BaseResponse

interface ResultCallback<T : BaseResponse?> {
    fun onSuccess(data: T)
    fun onFailure(message: String?)
}
