/*
 * Fetches the current account's purchased materials from the backend, records them locally through
 * MaterialManager and emits the result as a single list through an RxJava emitter. The request
 * comes from AppEventBusHolder, carries a small JSON body and sends the account's auth token as a
 * header. A missing response body, an empty result or a failed local update produces an empty list
 * rather than an error. Only exceptions thrown while reading, parsing or updating reach onError.
 */
package com.obnevio.material.vip.common.db

import com.evernote.util.AccountUtils
import android.util.Log
import com.evernote.task.util.TaskUtil
import com.google.gson.Gson
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.PublishMaterialData
import logging3.Timber as AppLogger
import interceptor.AppEventBusHolder
import okhttp3.ResponseBody
import org.json.JSONObject
import io.reactivex.ObservableOnSubscribe as EmitterSource
import io.reactivex.ObservableEmitter as ItemEmitter

/**
 * des: 获取已购买的物料
 */
object PurchasedMaterialFetcher: EmitterSource<List<MaterialVip<Any>>> {

    /**
     * The response is taken directly from request.execute(), so subscribe does not return until
     * execute does.
     */
    override fun subscribe(externalIt: ItemEmitter<List<MaterialVip<Any>>>) {

        val body = JSONObject()

        // The body sent is the JSON object {"client":3}.
        body.put("client", 3)
        val request = AppEventBusHolder.getInstance().newRequest()
        // A null auth token is sent as an empty header value rather than leaving the header out.
        request.addHeader("auth", AccountUtils.accountManager().account.info().authToken ?: "")
        request.body = body.toString()
        request.url = TaskUtil.getBaseUrl() + "/third/official-material-service/material/getPurchasedMaterial"

        val response = request.execute()

        if (response?.body != null){
            runCatching {
                val responseBody: ResponseBody = response.body!!
                val purchaseMaterialResponseString = responseBody.string()
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "MaterialManager_get PurchasedMaterial response:$purchaseMaterialResponseString")
                }
                val materialVip = Gson().fromJson(purchaseMaterialResponseString, PublishMaterialData::class.java)
                // The materials are emitted only when MaterialManager.markMaterialsPurchased
                // returns true. A null parse, an empty material list or a false return each emit
                // an empty list, so an exception-free run gives one onNext followed by onComplete.
                if (materialVip != null && !materialVip.material.isEmpty()){
                    if (MaterialManager.markMaterialsPurchased(materialVip.material)){
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialManager_update PurchasedMaterial success!")
                        }
                        externalIt.onNext(materialVip.material)
                    }else{
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialManager_update PurchasedMaterial fail!")
                        }
                        externalIt.onNext(emptyList())
                    }
                }else{
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "MaterialManager_getPurchasedMaterial  is empty!")
                    }
                    externalIt.onNext(emptyList())
                }
                externalIt.onComplete()
            }.onFailure { throwable ->
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "MaterialManager_getPurchasedMaterial  error msg is:${throwable.message}!")
                }
                externalIt.onError(throwable)
            }
        }else{
            // With no response or no body, the stream still completes normally, with an empty
            // list.
            externalIt.onNext(emptyList())
            externalIt.onComplete()
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "MaterialManager_updatePurchasedStatus  error response is null!")
            }
        }

    }
}
