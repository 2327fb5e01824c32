/*
 * Sends follow and unfollow requests, reads follow status and reads the new-follower count through
 * the discovery REST endpoints under the logged-in account's service URL, sending the account's
 * auth token as the "auth" header. Each public call first checks that the network is reachable
 * (showing a toast if not) and that the user is logged in. follow never hands its own reply to the
 * caller: after success or after any failure it calls getFollowStatus, so the callback receives
 * the server's current status or null. Results arrive through the callbacks passed in, not through
 * return values.
 */
package com.obnevio.discoveryinxiang.net

import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import org.json.JSONObject

object FollowApi {

    /**
     * Appends the endpoint path to the shared prefix, e.g. "public/blog-user/follow" becomes
     * "<serviceUrl>/third/discovery/client/restful/public/blog-user/follow"; getFollowStatus and
     * getNewFollowCount build the same prefix inline.
     */
    fun buildUrl(api: String): String {
        val serviceUrl = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
        return "$serviceUrl/third/discovery/client/restful/$api"
    }

    /**
     * isRetry true allows one re-send after a timeout or connection error; block gets the follow
     * status read afterwards, or null.
     */
    fun follow(
        encryptedUserId: String,
        isUnFollow: Boolean,
        isRetry: Boolean,
        block: (EverHubGetFollowStatusResponse?) -> Unit
    ) {
        // Offline or logged out: block gets null at once and no request is sent.
        if (checkNetworkError() || !AccountUtils.accountManager().isLoggedIn()) {
            block(null)
            return
        }
        val request = AppEventBusHolder.getInstance().post()
        request.url(buildUrl("public/blog-user/follow"))
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
        request.addParam("encryptedUserId", encryptedUserId)
        // The flag travels as the string "1" for unfollow and "0" for follow.
        request.addParam("isUnFollow", if (isUnFollow) "1" else "0")

        request.execute(object : Callback() {
            override fun onFailure(errorCode: Int, errorMessage: String?) {
                val message = "follow onFailure $errorMessage"
                // Log output goes to logcat only in non-release builds; the same guard repeats in
                // every callback below.
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
                // a timeout or connection error is retried once, otherwise the current status is fetched
                if (errorMessage != null && (errorMessage.contains("java.net.SocketTimeoutException")
                            || errorMessage.contains("java.net.ConnectException"))
                ) {
                    // The re-send passes isRetry = false, so there are at most two follow
                    // requests: a first timeout triggers the re-send, and a second timeout falls
                    // through to a status read.
                    if (isRetry) {
                        follow(encryptedUserId, isUnFollow, isRetry = false, block)
                    } else {
                        getFollowStatus(encryptedUserId, block)
                    }
                } else {
                    // Other errors still read the status, so block reflects the server's actual
                    // state rather than the failed request.
                    getFollowStatus(encryptedUserId, block)
                }

            }

            override fun onSuccess(code: Int, info: String?) {
                val message = "follow onSuccess $info"
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
                // The follow reply body is only logged; the caller gets the freshly read status.
                getFollowStatus(encryptedUserId, block)
            }
        })
    }

    /**
     * block gets the parsed status on HTTP 200 with a non-empty body, and null on a request
     * failure, another code or an empty body.
     */
    fun getFollowStatus(encryptedUserId: String, block: (EverHubGetFollowStatusResponse?) -> Unit) {
        if (checkNetworkError() || !AccountUtils.accountManager().isLoggedIn()) {
            // Unlike follow, this returns without calling block, so a caller waiting on the
            // callback gets nothing when offline or logged out.
            return
        }
        val request = AppEventBusHolder.getInstance().get()
        val serviceUrl = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
        request.url("$serviceUrl/third/discovery/client/restful/public/blog-user/follow/status")
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
        request.addParam("encryptedUserId", encryptedUserId)
        request.execute(object : Callback() {
            override fun onFailure(code: Int, error: String?) {
                val message = "getFollowStatus onFailure $error"
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
                block(null)
            }

            override fun onSuccess(code: Int, info: String?) {
                val message = "getFollowStatus onSuccess $info"
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
                if (code == 200 && !info.isNullOrEmpty()) {
                    block(Gson().fromJson(info, EverHubGetFollowStatusResponse::class.java))
                    return
                }
                block(null)
            }
        })
    }

    /**
     * Returns true and shows the generic communications-error toast when the network is
     * unreachable, so each blocked call shows the toast once.
     */
    private fun checkNetworkError(): Boolean {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.show(R.string.generic_communications_error)
            return true
        }
        return false
    }

    /**
     * block is called only on HTTP 200 with a non-empty body, with the body's "counter" value; on
     * failure, another code or an offline or logged-out state it is never called.
     */
    fun getNewFollowCount(block: (Int?) -> Unit) {
        if (checkNetworkError() || !AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        val request = AppEventBusHolder.getInstance().get()
        val serviceUrl = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
        request.url("$serviceUrl/third/discovery/client/restful/public/blog-user/follower/new-counter")
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
        request.execute(object : Callback() {
            override fun onFailure(code: Int, error: String?) {
                val message = "getNewFollowCount onFailure $error"
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
            }

            override fun onSuccess(code: Int, info: String?) {
                val message = "getNewFollowCount onSuccess $info"
                if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                    Log.i("====>EverHubRequest", message)
                }
                if (code == 200 && !info.isNullOrEmpty()) {
                    val json = JSONObject(info)
                    // getInt throws JSONException when "counter" is missing or not numeric, and
                    // block is then not called.
                    val counter = json.getInt("counter")
                    block(counter)
                }
            }
        })
    }
}
