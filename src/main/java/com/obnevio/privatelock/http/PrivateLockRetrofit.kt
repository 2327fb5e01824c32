/*
 * Runs a private-lock API call and turns failure into data. A server-reported failure sets error
 * on the returned response, and any thrown Exception yields a new response that holds only that
 * error.
 */
package com.obnevio.privatelock.http

import com.obnevio.privatelock.bean.PrivateLockError
import com.obnevio.privatelock.bean.PrivateLockResponse

/**
 * 调用接口，失败或异常时在响应中设置 error
 */
suspend inline fun <T> safeCallApi(call: suspend () -> PrivateLockResponse<T>):
        PrivateLockResponse<T> {
    return try {
        val response = call()
        // A missing code becomes 0 and a missing message becomes empty.
        val code = response.commonResponse?.code ?: 0
        if (!response.isSuccess()) {
            val msg = response.commonResponse?.msg ?: ""
            response.error = PrivateLockError(code, msg)
        }
        response
    } catch (e: Exception) {
        PrivateLockResponse(error = PrivateLockError(e))
    }
}
