/*
 * Sends two requests to the service whose base URL and auth token come from SoldeLioHelper, each
 * with the body {"type":3}. One stores as an account preference whether the user has any bound
 * device. The other hands the bound-device list to BudsListSubscriber on the io scheduler. When
 * the network is unreachable, neither request is built: the local callback's onFailure is called
 * directly with 404 and a generic error string, and it only logs.
 */
package com.obnevio.everheadset.helper

import android.content.Context
import android.text.TextUtils
import app.net.callback.ResponseHandler as ResponseCallback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.utils.AccountPrefs
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as Logger
import interceptor.AppEventBusHolder
import org.json.JSONObject
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers

object EverBudsRemoteApi {

    /**
     * 查询当前用户是否有绑定过EverBuds
     */
    @JvmStatic
    fun queryHadBindEverBuds() {
        val serviceHelper = SoldeLioHelper
        val callback = object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_BUDS] - request had bind everBuds result:$response")
                }
                // Only a status of exactly 200 with a non-empty body is handled; other statuses
                // leave the stored flag unchanged.
                if (statusCode == 200 && !TextUtils.isEmpty(response)) {
                    try {
                        val resultData = JSONObject(response)
                        // optBoolean returns false when hadBind is missing, so such a reply clears
                        // the stored flag.
                        val hadBind = resultData.optBoolean("hadBind")
                        SoldeLioManager.getInstance()
                        AccountPrefs.putBoolean(Evernote.getAppContext(), "had_bind_soldelio", hadBind)
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_BUDS] - handle request had bindEverBuds error:${e.message}")
                        }
                    }
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String?) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_BUDS] - request had bind everBuds error,errorCode:$errorCode errorMsg:$errorMsg")
                }
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // The 404 is a local code, not a server reply, and this path just logs through
            // onFailure.
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${serviceHelper.getServiceUrl()}")
            }
            val json = JSONObject()
            json.put("type", 3)
            val request = AppEventBusHolder.getInstance().newRequest()
            // Both endpoints share the base URL and differ only in path.
            request.url(serviceHelper.getServiceUrl() + "/third/equipment/hadBindEquipments")
            // The auth header and base URL both come from SoldeLioHelper.
            request.addHeader("auth", serviceHelper.getAuthToken())
            request.body(json.toString())
            request.execute(callback)

        }
    }

    /**
     * 拉取云端绑定的EverBuds设备列表
     */
    @JvmStatic
    fun searchEquipments(context: Context, action: () -> Unit) {
        val serviceHelper = SoldeLioHelper
        val callback = object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                // Parsing and SoldeLioManager updates run inside the subscriber, so action is
                // invoked on an io thread, not on the thread that delivered the response.
                val subscriber = BudsListSubscriber(statusCode, response, action)
                // subscribe() is called with no observer and its disposable is not kept, and
                // because the subscriber never emits, nothing downstream runs.
                ObservableFactory.onAssembly(ObservableCreate(subscriber))
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.io())
                    .subscribe()
            }

            // Failures are only logged, and action is not called, so the caller gets no signal.
            override fun onFailure(errorCode: Int, errorMsg: String?) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_BUDS] - pull calrazo bind list errorCode:$errorCode errorMsg:$errorMsg")
                }
            }
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
        } else {
            val json = JSONObject()
            json.put("type", 3)

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${serviceHelper.getServiceUrl()}, json = $json")
            }

            val request = AppEventBusHolder.getInstance().newRequest()
            request.url(serviceHelper.getServiceUrl() + "/third/equipment/searchEquipments")
            request.addHeader("auth", serviceHelper.getAuthToken())
            request.body(json.toString())
            request.execute(callback)

        }
    }
}
