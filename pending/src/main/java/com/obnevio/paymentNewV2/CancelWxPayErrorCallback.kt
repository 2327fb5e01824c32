package com.obnevio.paymentNewV2

import logging3.Timber as AppLogger

internal class CancelWxPayErrorCallback(private val activity: RenewalActivity) : (Throwable) -> Unit {
    /**
     * Request failure: clears loading, then shows the throwable's message, which reads "null" when
     * absent.
     */
    override fun invoke(error: Throwable) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: Cancel WxPay recurring API error: ${error.message}")
        }
        activity.showLoading(false)
        activity.showErrorMessage(error.message.toString())
    }
}
