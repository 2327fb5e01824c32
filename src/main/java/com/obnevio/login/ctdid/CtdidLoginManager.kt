/*
 * Drives CTDID login. startAuth launches the SDK with a fresh sequence number, and the callback it
 * creates writes sessionId and loggedIn back into this instance. checkLoginInfo later posts that
 * sessionId with an auth token, and unbindUser posts an unbind. Both run the request on an IO
 * thread and deliver the JSON on the main thread. startCtdidVerify queries a phone token's login
 * status, and handleLoginInfo maps the answer to a UI action on fragment, which must be set for
 * anything to appear.
 */
package com.obnevio.login.ctdid

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import cn.wh.auth.WAuthService
import cn.wh.auth.bean.WParams
import com.evernote.client.tracker.Tracker
import com.evernote.ui.landing.CTDIDCreateWithMobileFragment
import com.evernote.util.PhoneAccountHelper
import com.evernote.util.HttpRequestHelper
import com.obnevio.R
import com.obnevio.wxapi.JsonCallback
import com.obnevio.wxapi.WechatLoginHelper
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import login.tip.LoginStatusService
import app.auth.rpc.LoginResponse
import app.auth.rpc.LoginStatus
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class CtdidLoginManager {
    /**
     * 来自网络请求的 session id
     */
    var sessionId: String? = null
    var fragment: CTDIDCreateWithMobileFragment? = null
    /**
     * Only the 200 branch of CtdidAuthCallback sets this to true; nothing in this class resets it.
     */
    var loggedIn: Boolean = false
    private val verifier: LoginStatusService = LoginStatusService()

    /**
     * bindUserByAuthToken reads sessionId when it runs on the IO thread, so a 200 or 202 reply
     * must have stored it first. A failed request reaches the listener as an empty JSONObject.
     */
    fun checkLoginInfo(authToken: String?, listener: JsonCallback) {
        Single.fromCallable { bindUserByAuthToken(this, authToken) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result: JSONObject ->
                listener.onResult(result)
            }
    }

    fun startAuth(activity: Activity, client: CtdidLoginClient?) {
        // WParams 初始化参数，第三个参数是业务流水号
        val bizSeq = UUID.randomUUID().toString().replace("-", "")
        val wParams = WParams("YOUR_CTDID_ORG_ID", "YOUR_CTDID_APP_ID", bizSeq, 0, null)
        WAuthService(activity, wParams).getAuthResult(
            CtdidAuthCallback(client, activity, this, bizSeq)
        )
    }

    /**
     * Uses the same threading as checkLoginInfo, but the unbind body carries the auth token and
     * platform, not sessionId.
     */
    fun unbindUser(authToken: String, listener: JsonCallback) {
        Single.fromCallable(UnbindCtdidTask(authToken))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result: JSONObject ->
                listener.onResult(result)
            }
    }

    fun startCtdidVerify(token: String?, context: Context): Boolean {
        // A null or empty token shows the not-found error and returns false before any dialog or
        // query.
        if (TextUtils.isEmpty(token)) {
            fragment?.landingActivity?.showLoginError(fragment?.getString(R.string.landing_not_found_mobile_phone))
            return false
        }

        val progressDialog = ProgressDialog(context).apply {
            setMessage(context.resources.getString(R.string.processing))
            isIndeterminate = true
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }

        verifier.queryLoginStatus(token) { loginInfo ->
            handleLoginInfo(progressDialog, this, loginInfo)
        }

        // true only means the query started, not that verification succeeded.
        return true
    }

    companion object {
        fun handleLoginInfo(
            progressDialog: ProgressDialog,
            manager: CtdidLoginManager,
            loginInfo: LoginResponse
        ) {
            // Any exception from dismiss is printed and swallowed, so the status mapping below
            // still runs.
            try {
                progressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // NOT_FOUND gives 1, 5 or 2. PASSWORD gives 6 if either not-found check matches,
            // otherwise 3, 4 or 7 by identity type, otherwise 2. Any other status gives 2. For
            // example, PASSWORD with an email identity yields 4.
            var wechatPhoneState: Int
            if (loginInfo.loginStatus === LoginStatus.NOT_FOUND) {
                // hasPhoneNotFound is tested first, so a response matching both checks yields 1,
                // not 5.
                wechatPhoneState = if (PhoneAccountHelper.hasPhoneNotFound(loginInfo)) {
                    1
                } else if (PhoneAccountHelper.hasPhoneNotFoundTwoFactorInUse(loginInfo)) {
                    5
                } else {
                    2
                }
            } else if (loginInfo.loginStatus === LoginStatus.PASSWORD) {
                // Either not-found check wins over the identity checks, and phone identity is
                // tested before email and username.
                wechatPhoneState = if (PhoneAccountHelper.hasPhoneNotFound(loginInfo)
                    || PhoneAccountHelper.hasPhoneNotFoundTwoFactorInUse(
                        loginInfo
                    )
                ) {
                    6
                } else if (PhoneAccountHelper.isPhoneIdentity(loginInfo)) {
                    3
                } else if (PhoneAccountHelper.isEmailIdentity(loginInfo)) {
                    4
                } else if (PhoneAccountHelper.isUsernameIdentity(loginInfo)) {
                    7
                } else {
                    2
                }
            } else {
                wechatPhoneState = 2
            }
            // Every value assigned above has a branch; 4 and 7 share one dialog.
            when (wechatPhoneState) {
                1 -> {
                    // 不存在匹配身份
                    manager.fragment?.submitPhoneNumber()
                }
                2 -> {
                    manager.fragment?.landingActivity?.showLoginError(manager.fragment?.getString(R.string.landing_not_found_mobile_phone))
                    Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number", null)
                }
                3 -> {
                    // 手机号作为登录身份
                    manager.fragment?.landingActivity?.betterShowDialog(984)
                }
                4, 7 -> {
                    // 邮箱或者得到的identity为用户名(手机号已经判断过->用户名（昵称）)
                    manager.fragment?.landingActivity?.betterShowDialog(985)
                }
                5 -> {
                    // 已用作两次验证
                    manager.fragment?.landingActivity?.betterShowDialog(986)
                    Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa", null)
                }
                6 -> {
                    // 用户名和手机号冲突
                    manager.fragment?.landingActivity?.betterShowDialog(987)
                    Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict", null)
                }
            }
            manager.fragment?.landingActivity?.hideGenericProgressDialog()
        }

        /**
         * A null sessionId or authToken leaves that key out of the body, since JSONObject.put with
         * null removes the mapping.
         */
        fun bindUserByAuthToken(manager: CtdidLoginManager, authToken: String?): JSONObject {
            val result: JSONObject

            val endpoint = "/third/auth/v1/bindUserByAuthToken"
            val request = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getHost() + endpoint)

            okhttp3.FormBody.Builder()
            val json = JSONObject()
            try {
                json.put("sessionId", manager.sessionId)
                json.put("authToken", authToken)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            WechatLoginHelper.addSignature(json)

            HttpRequestHelper.setJsonBody(json, "application/json; charset=utf-8".toMediaType(), request, "POST")

            // Any request or parse exception becomes an empty JSONObject, so the caller sees
            // missing keys rather than an error.
            result = try {
                HttpRequestHelper.requestForJSON(request.build())
            } catch (e: Exception) {
                JSONObject()
            }

            return result
        }

    }
}
