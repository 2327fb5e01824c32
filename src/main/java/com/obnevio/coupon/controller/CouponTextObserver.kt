/*
 * Observes the selected coupon, writes the matching text into priceView and then asks the callback
 * to refresh; when priceView is null, neither the text change nor the refresh happens.
 */
package com.obnevio.coupon.controller

import android.widget.TextView
import androidx.lifecycle.Observer
import callback.RefreshCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.coupon.viewmodel.ToolCashierVM
import java.text.DecimalFormat

/**
 * Shows the amount of the selected coupon, or the number of available coupons when none is selected.
 */
class CouponTextObserver(private val priceView: TextView?, private val viewModel: ToolCashierVM,
                         private val activity: EvernoteFragmentActivity, private val callback: RefreshCallback?) :
    Observer<UserCoupon?> {
    override fun onChanged(coupon: UserCoupon?) {
        priceView?.also {
            if (coupon == null) {
                it.text = String.format(activity.getString(R.string.coupon_available),
                    viewModel.availableCoupons.value?.size ?: 0)

            } else {
                // couponPresent is divided by 100 and shown with two decimals, e.g. 500 becomes
                // "5.00"; with no coupon, the count falls back to 0 when availableCoupons holds no
                // value.
                it.text = String.format(activity.getString(R.string.coupon_present), DecimalFormat("0.00").format(coupon.couponPresent / 100f))
            }
            callback?.refresh()
        }
    }
}
