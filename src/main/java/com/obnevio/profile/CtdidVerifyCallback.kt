/*
 * Handles the result of a CTDID verification from the auth SDK and branches on its result code.
 * One code opens the certification app's store page, or shows the result description when nothing
 * can open that page. The success code sends the returned ID card auth data to the server through
 * CtdidVerifyRequest, running it on the io scheduler. Any other code only shows the description.
 * The callback gets true only when the server answers with status 200, which also marks the
 * account as CTDID-bound, and gets false on any other answer or error.
 */
package com.obnevio.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import cn.wh.auth.OnCallBack
import cn.wh.auth.bean.Result
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as DebugLogger

class CtdidVerifyCallback(val activity: Activity, mode: Int, val bizSeq: String, val callback: ((Boolean) -> Unit)?) : OnCallBack {
    override fun onResult(result: Result) {
        val resultCode = result.getResultCode()
        DebugLogger.d { "CTDID verifyCtdid resultDesc " + result.getResultDesc() + " resultCode " + resultCode }
        if ("C0412002" == resultCode) {
            // Send the user to the certification app's store page
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("market://details?id=cn.cyberIdentity.certification")
            )
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                ToastUtils.show(result.getResultDesc(), Toast.LENGTH_LONG)
            }
        } else if ("C0000000" == resultCode) {
            // Authorized locally: let the server verify the auth data
            val idCardAuthData = result.getResultData().getIdCardAuthData()
            val certPwdData = result.getResultData().getCertPwdData()
            val extrasData = result.getResultData().getExtrasData()
            // The request is built with mode 0 and this object's bizSeq.
            val verifyCtdidRequest = CtdidVerifyRequest(0, idCardAuthData, bizSeq)
            Single.fromCallable(verifyCtdidRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { jsonObject ->
                        DebugLogger.d { "CTDID verifyCtdid 成功: $jsonObject" }
                        // CtdidVerifyRequest returns an empty JSONObject when its HTTP call
                        // throws, so optInt yields 0 and such failures land in this false branch
                        // rather than the error handler.
                        if (jsonObject.optInt("status") == 200) {
                            AccountUtils.accountManager().getAccount().getInfo().setCtdidBound(true)
                            callback?.invoke(true)
                        } else {
                            DebugLogger.d { "CTDID verifyCtdid 失败: $jsonObject" }
                            callback?.invoke(false)
                        }
                    },
                    { throwable ->
                        DebugLogger.d { "CTDID verifyCtdid error: " + throwable.message }
                        callback?.invoke(false)
                    }
                )
        } else {
            // The callback is not invoked for these codes.
            ToastUtils.show(result.getResultDesc(), Toast.LENGTH_LONG)
        }
    }
}
