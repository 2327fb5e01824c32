/*
 * Holds graph-authorization state for a screen. Each public method starts one asynchronous
 * operation and returns a new LiveData that receives the result later. fetchGraphStatus relays
 * node counts from getNodeCount. authorizeUser and initGraph each send a request to a graph
 * endpoint under TaskUrlUtil's base URL, with the current account's auth token in the "auth"
 * header, and reduce the JSON reply to one Boolean. In those two methods every failure path
 * (transport failure, empty body or unparsable JSON) yields false instead of an error. No state is
 * shared between calls, so callers must observe the instance each call returns.
 */
package com.obnevio.jalnolix.viewmodel

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import interceptor.AppEventBusHolder
import httprequest.ApiRequest
import app.net.callback.ResponseHandler as Callback
import com.evernote.task.util.TaskUtil as TaskUrlUtil
import com.obnevio.jalnolix.query.getNodeCount
import io.reactivex.internal.functions.Functions
import logging3.Timber as AppLogger
import org.json.JSONObject

class GraphAuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created lazily on first access.
     */
    val authLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val loadingLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Forwards every count emitted by getNodeCount(). Errors are not passed to the caller but reported
     * through RxJava's missing-error-handler path.
     */
    fun fetchGraphStatus(): LiveData<Int> {
        // A fresh LiveData per call means each call subscribes again, and earlier observers see
        // none of its values.
        var data = MutableLiveData<Int>()
        // Every emitted count overwrites the previous value, so observers see only the latest
        // count.
        getNodeCount().subscribe(
            { nodeCount -> data.value = nodeCount },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        return data
    }

    fun authorizeUser(): LiveData<Boolean> {
        var data = MutableLiveData<Boolean>()
        val postBody = JSONObject()
        postBody.put("isUserAuthorized", true) // true表示授权，false表示关闭授权
        // Sets authorization through the set endpoint; the body carries the flag.
        val authUrl: String = TaskUrlUtil.getBaseUrl() + "/third/graph/graph/authorization/set"
        val apiRequest: ApiRequest = AppEventBusHolder.getInstance().newRequest()
        // A missing token sends an empty auth header instead of failing.
        apiRequest.addHeader("auth", com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "")
        apiRequest.body(postBody.toString())
        apiRequest.url(authUrl)
        apiRequest.execute(object : Callback() {
            override fun onFailure(i: Int, s: String?) {
                data.value = false
            }

            override fun onSuccess(i: Int, s: String?) {
                // A null or empty body counts as not authorized.
                if (TextUtils.isEmpty(s).not()) {
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "GraphAuthViewModel_auth response:" + s)
                    }
                    try {
                        // optBoolean returns false when the key is absent or not boolean-like. For
                        // example, {"isUserAuthorized":"true"} yields true, while {} yields false.
                        data.value = JSONObject(s).optBoolean("isUserAuthorized")
                    } catch (t: Throwable) {
                        data.value = false
                    }
                } else {
                    data.value = false
                }
            }
        })

        return data
    }

    fun initGraph(): LiveData<Boolean> {
        var data = MutableLiveData<Boolean>()
        // Unlike authorizeUser, this request sets no body.
        val initUrl: String = TaskUrlUtil.getBaseUrl() + "/third/graph/graph/init/add"
        val apiRequest: ApiRequest = AppEventBusHolder.getInstance().newRequest()
        apiRequest.addHeader("auth", com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "")
        apiRequest.url(initUrl)
        apiRequest.execute(object : Callback() {
            override fun onFailure(i: Int, s: String?) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "GraphAuthViewModel_init graph error," +  "error code:" + i + " msg:" + s)
                }
                data.value = false
            }

            override fun onSuccess(i: Int, s: String?) {
                if (TextUtils.isEmpty(s).not()) {
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "GraphAuthViewModel_init graph response:" + s)
                    }
                    // The parse result is captured as a Throwable, null on success, so the error
                    // can be logged and mapped to false afterwards.
                    val throwable: Throwable? = try {
                        // An absent "isAdded" key reads as false.
                        data.value = JSONObject(s).optBoolean("isAdded")
                        null
                    } catch (t: Throwable) {
                        t
                    }
                    throwable?.let {
                        if (AppLogger.isLoggable(Log.ERROR, null)) {
                            AppLogger.log(Log.ERROR, null, null, "GraphAuthViewModel_init graph parse error " + it)
                        }
                        data.value = false
                    }
                } else {
                    if (AppLogger.isLoggable(Log.ERROR, null)) {
                        AppLogger.log(Log.ERROR, null, null, "GraphAuthViewModel_init graph response is empty")
                    }
                    data.value = false
                }
            } })
        return data
    }
}
