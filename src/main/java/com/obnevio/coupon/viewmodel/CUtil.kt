package com.obnevio.coupon.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.privilege.ResultCode
import com.obnevio.R

/** Coupon helpers of the cashier. */
object CUtil {
    /**
     * Tells the user why receiving a coupon failed. The failure's message is the service's result
     * code (see ToolCashierVM.receiveCouponSuspend2): a coupon already received or received too
     * often says so, anything else (network, empty answer) gives the generic error.
     */
    @JvmStatic
    fun receiveCouponError(context: Context, error: Throwable?) {
        val code = ResultCode.entries.firstOrNull { it.name == error?.message }
        val message: Int = when (code) {
            ResultCode.RECEIVED -> R.string.coupon_error_received
            ResultCode.TOO_OFTEN -> R.string.coupon_error_too_often
            else -> R.string.coupon_error_receive_failed
        }
        val show = Runnable { Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run()
        } else {
            Handler(Looper.getMainLooper()).post(show)
        }
    }
}
