/*
 * Handles the reply to the Alipay recurring-agreement cancel request. Loading is cleared first,
 * then resultCode 1 calls refreshAndReload with no toast, and any other code shows resultMessage
 * through showErrorMessage.
 */
package com.obnevio.paymentNewV2

import com.obnevio.paymentNewV2.api.AliPayAndroidUnsignReply
import logging3.Timber as AppLogger

/**
 * 取消AliPay循环回调 - CancelAliPayCallback
 */
internal class CancelAliPayCallback(
    private val activity: RenewalActivity
) : (AliPayAndroidUnsignReply) -> Unit {
    override fun invoke(reply: AliPayAndroidUnsignReply) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: Cancel AliPay recurring API success: resultCode=${reply.resultCode}")
        }
        activity.showLoading(false)
        // Only 1 means success here, unlike the 200 check used for AI membership cancels.
        if (reply.resultCode == 1) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel AliPay recurring successful")
            }
            activity.refreshAndReload()
        } else {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel AliPay recurring failed: ${reply.resultMessage}")
            }
            // toString turns a null resultMessage into the text "null".
            activity.showErrorMessage(reply.resultMessage.toString())
        }
    }
}
