/*
 * Logs the outcome of an attribution upload at DEBUG level; neither branch retries or reads the
 * body.
 */
package com.obnevio.utils

import android.util.Log
import logging3.Timber as AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class UploadCallback: Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (AppLog.isLoggable(Log.DEBUG, null)) AppLog.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils uploadToServer onFailure : ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, so its connection is released even though the body is never
        // read.
        response.use {
            if (AppLog.isLoggable(Log.DEBUG, null))  AppLog.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils uploadToServer onResponse : ${response.message}")
        }
    }
}
