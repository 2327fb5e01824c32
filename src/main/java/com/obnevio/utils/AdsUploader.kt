/*
 * Uploads one set of app-market install attribution data. Invoked with a RequestADsParams, it tags
 * the params with an environment, logs them together with the oaid, and posts them as a
 * URL-encoded form through the shared HTTP client. The reply is handled by UploadCallback. Any
 * exception while building or enqueuing the request is logged and dropped, so the caller never
 * sees a failure.
 */
package com.obnevio.utils

import android.util.Log
import com.evernote.ui.helper.BootstrapManager
import com.obnevio.home.bean.RequestADsParams
import http.HttpClientFactory
import logging3.Timber as AppLog
import okhttp3.Request

class AdsUploader (private val oaid: String): (RequestADsParams) -> Unit {

    override fun invoke(adsParams: RequestADsParams){
        try {
            val serviceHost = BootstrapManager.getInstance().serviceHost
            // A host containing "stage" sets env to "stage"; a null host or any other host sets it
            // to "app".
            val isStage = serviceHost != null && serviceHost.contains("stage")
            adsParams.env = if (isStage) "stage" else "app"
            if (AppLog.isLoggable(Log.DEBUG, null)) AppLog.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils adsParams = $adsParams")

            if (AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "【设备唯一标识】 " + "华为归因查询【oaid】：$oaid")

            val request = Request.Builder().url("https://tracking.service.example/api/v1/huawei/adservice")
                .method("POST", okhttp3.FormBody.Builder()
                    .add("bundleid", adsParams.bundleid)
                    .add("deviceid", adsParams.deviceid)
                    .add("oaid", oaid)
                    .add("enter_ag_time", adsParams.enter_ag_time ?: "0")
                    .add("install_finish_time", adsParams.install_finish_time ?: "0")
                    .add("start_download_time", adsParams.start_download_time ?: "0")
                    .add("iad", adsParams.iad)
                    .add("env", adsParams.env)
                    .build()).build()

            HttpClientFactory.getClient().newCall(request).enqueue(UploadCallback())
        } catch (e: Exception) {
            if (AppLog.isLoggable(Log.ERROR, null))
                AppLog.log(Log.ERROR, null, null, "HuaWeiAttributionUtils uploadToServer exception: ${e.message}")
        }
    }
}
