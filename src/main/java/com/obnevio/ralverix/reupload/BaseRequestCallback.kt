/*
 * Logs each request result at level 3 with the shared tag. On success it passes the response body
 * to the successUnit of whichever of the two known subclasses this is.
 */
package com.obnevio.ralverix.reupload

import app.net.callback.ResponseHandler
import logging3.Timber as Logger

/**
 * 请求回调基类，打印请求结果日志，并将成功响应交给子类的回调
 */
internal open class BaseRequestCallback : ResponseHandler() {
    override fun onFailure(statusCode: Int, error: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${LogTags.getTag()} $this onFailure statusCode=$statusCode and error=$error")
        }
        // Failures are only logged; neither subclass gets any further handling here.
        when (this) {
            is SuccessRequestCallback -> {
            }
            is ReplyRequestCallback -> {
            }
        }
    }

    override fun onSuccess(statusCode: Int, response: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${LogTags.getTag()} $this onSuccess statusCode=$statusCode and response=$response")
        }
        // Any other subclass gets only the log line on success.
        when (this) {
            is SuccessRequestCallback -> {
                successUnit.invoke(response)
            }
            is ReplyRequestCallback -> {
                successUnit.invoke(response)
            }
        }
    }
}
