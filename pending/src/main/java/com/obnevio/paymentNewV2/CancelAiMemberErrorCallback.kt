package com.obnevio.paymentNewV2

import android.view.View
import com.obnevio.R
import logging3.Timber as AppLogger

internal class CancelAiMemberErrorCallback(private val activity: RenewalActivity) : (Throwable) -> Unit {
    /**
     * Request failure: clears loading, shows the detail view again, then shows the throwable's
     * message, which reads "null" when absent.
     */
    override fun invoke(error: Throwable) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "RenewalActivity: cancelAiMemberAutorenew API error: ${error.message}")
        }
        activity.showLoading(false)
        activity.findViewById<View>(R.id.sv_auto_renewal).visibility = View.VISIBLE
        activity.showErrorMessage(error.message.toString())
    }
}
