/*
 * Receives the WAuthService result and branches on its code. On success, VerifyLoginCtdidTask
 * posts idCardAuthData and bizSeq to the server on an IO thread. On the main thread, the reply's
 * sessionId is then stored in the shared CtdidLoginManager before the client hears the outcome.
 * The cancel code, the not-installed code (which opens an app-store page) and every other code
 * each end in one client callback. The manager must be the instance whose startAuth built this
 * callback, because its bind request later reads the sessionId written here.
 */
package com.obnevio.login.ctdid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import cn.wh.auth.OnCallBack
import cn.wh.auth.bean.Result
import com.evernote.util.ToastUtils
import logging3.Timber as DebugLogger
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger

/**
 * client is nullable, so each outcome goes through a safe call and is dropped when no client was
 * given. bizSeq is the value startAuth passed to WParams and is sent back to the server unchanged.
 */
class CtdidAuthCallback(
    private val client: CtdidLoginClient?,
    private val activity: Activity,
    private val manager: CtdidLoginManager,
    private val bizSeq: String
) : OnCallBack {
    override fun onResult(result: Result) {
        val res = result.resultCode
        val msg = result.resultDesc

        // The isLoggable guard means the message string is built only when that level is enabled.
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "CTDID verifyCtdid resultDesc $msg resultCode $res")
        }
        when (res) {
            "C0000000" -> {
                val idCardAuthData = result.resultData.idCardAuthData
                val certPwdData = result.resultData.certPwdData
                val extrasData = result.resultData.extrasData
                if (AppLogger.isLoggable(3, null)) {
                    // 只记录长度，不把认证数据写进日志
                    AppLogger.log(3, null, null, "CTDID idCardAuthData length ${idCardAuthData?.length}")
                }
                val mode = 0
                // The task returns an empty JSONObject when the request fails. optInt("code") then
                // gives 0, which falls to the failure branch.
                Single.fromCallable(VerifyLoginCtdidTask(mode, idCardAuthData, bizSeq))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val code = result.optInt("code")
                        when (code) {
                            200 -> { // 已有账号
                                // sessionId is stored before onLoginSuccess runs, so a bind call
                                // made from that callback already sees it. loggedIn is set only
                                // after the callback returns.
                                manager.sessionId = result.optJSONObject("data").optString("sessionId")
                                client?.onLoginSuccess(result)
                                manager.loggedIn = true
                            }
                            202 -> { // 需要填入手机号
                                // Stores sessionId but leaves loggedIn unchanged; the later phone
                                // bind sends this sessionId with the auth token.
                                manager.sessionId = result.optJSONObject("data").optString("sessionId")
                                client?.onPendingVerification()
                            }
                            else -> { // 验证失败
                                client?.onLoginFailed()
                            }
                        }
                    }, {
                        DebugLogger.e { "CTDID verifyCtdid error: ${it.message}" }
                        client?.onLoginFailed()
                    })

            }
            "C0412003" -> { // 用户取消
                client?.onUserCancelled()
            }
            "C0412002" -> { // 未安装国软app
                val intent = Intent(Intent.ACTION_VIEW)
                // Only the device model and manufacturer strings choose the URI form, compared
                // ignoring case, so an upper-case manufacturer value still selects the detailmini
                // URI.
                val isInChina = if (Build.MODEL.equals("xiaomi", ignoreCase = true)
                    || Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)
                    || Build.MODEL.equals("redmi", ignoreCase = true)
                    || Build.MANUFACTURER.equals("redmi", ignoreCase = true)
                ) {
                    true
                } else {
                    false
                }
                if (isInChina) {
                    intent.setData(Uri.parse("market://details/detailmini?id=cn.cyberIdentity.certification"))
                } else {
                    intent.setData(Uri.parse("market://details?id=cn.cyberIdentity.certification"))
                }
                // 有可处理该 intent 的应用市场时直接打开，否则提示错误信息
                if (intent.resolveActivity(activity.packageManager) == null) {
                    ToastUtils.show(result.resultDesc, Toast.LENGTH_LONG)
                } else {
                    activity.startActivity(intent)
                }
                // Called whether the store page opened or only the toast appeared.
                client?.onCtdidAppLaunched()
            }
            else -> { // 失败
                client?.onLoginFailed()
                ToastUtils.show(result.resultDesc, Toast.LENGTH_LONG)
            }
        }
    }
}
