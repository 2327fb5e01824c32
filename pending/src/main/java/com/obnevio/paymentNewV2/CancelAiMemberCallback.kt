/*
 * Handles a successful reply to the AI membership auto-renewal cancel request. It first clears the
 * activity's loading state. Code 200 then shows a short toast and reloads, and any other code
 * passes the reply message to showErrorMessage. Unlike the error callback, it does not make
 * sv_auto_renewal visible again.
 */
package com.obnevio.paymentNewV2

import android.widget.Toast
import com.obnevio.paymentNewV2.api.CancelMembershipAutorenewReply
import logging3.Timber as AppLogger

/**
 * 取消AI会员回调 - CancelAiMemberCallback
 */
internal class CancelAiMemberCallback(private val activity: RenewalActivity) : (CancelMembershipAutorenewReply) -> Unit {
    override fun invoke(reply: CancelMembershipAutorenewReply) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: cancelAiMemberAutorenew API success: code=${reply.code}")
        }
        activity.showLoading(false)
        // Success is exactly code 200, so any other value, even another 2xx, takes the error path.
        if (reply.code == 200) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel AI member recurring successful")
            }
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: showSuccessMessage: AI会员自动续费已取消")
            }
            Toast.makeText(activity, "AI会员自动续费已取消", Toast.LENGTH_SHORT).show()
            activity.refreshAndReload()
        } else {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "RenewalActivity: Cancel AI member recurring failed: ${reply.message}")
            }
            activity.showErrorMessage(reply.message.toString())
        }
    }
}
