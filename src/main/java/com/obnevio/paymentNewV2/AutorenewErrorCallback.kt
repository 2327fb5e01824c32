/*
 * Logs the AI member autorenew request error at debug level and reports it as no membership by
 * passing null to the callback.
 */
package com.obnevio.paymentNewV2

import android.util.Log
import logging3.Timber as AppLog

/**
 * 处理AI会员自动续费API错误的回调
 */
class AutorenewErrorCallback(
    private val callback: (MembershipData?) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: getAiMemberAutorenew API error: ${error.message}")
        }
        callback.invoke(null)
    }
}
