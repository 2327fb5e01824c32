/*
 * Handles the reply to the WeChat Pay recurring-agreement cancel request the same way as the
 * Alipay one. Loading is cleared first, resultCode 1 reloads the page without a message, and any
 * other code shows resultMessage as an error.
 */
package com.obnevio.paymentNewV2

import com.obnevio.paymentNewV2.api.WxPayAndroidUnsignReply
import logging3.Timber as AppLogger

/**
 * 取消WxPay循环回调 - CancelWxPayCallback
 */
internal class CancelWxPayCallback(
    private val activity: RenewalActivity
) : (WxPayAndroidUnsignReply) -> Unit {
    override fun invoke(reply: WxPayAndroidUnsignReply) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: Cancel WxPay recurring API success: resultCode=${reply.resultCode}")
        }
        activity.showLoading(false)
        // Success is exactly 1, so 0, negative values and every other code count as failures.
        if (reply.resultCode == 1) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel WxPay recurring successful")
            }
            activity.refreshAndReload()
        } else {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel WxPay recurring failed: ${reply.resultMessage}")
            }
            activity.showErrorMessage(reply.resultMessage.toString())
        }
    }
}
