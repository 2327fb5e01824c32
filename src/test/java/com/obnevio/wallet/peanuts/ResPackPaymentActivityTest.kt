package com.obnevio.wallet.peanuts

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResPackPaymentActivityTest {

    @Test
    fun theResourcePackCheckoutOffersBalanceButNotWechat() {
        val activity = Robolectric.buildActivity(ResPackPaymentActivity::class.java).create().get()

        assertEquals(activity.getString(R.string.res_pack),
            activity.findViewById<TextView>(R.id.payment_toolbar_title).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.payment_cb_wechat).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payment_cb_balance).visibility)
    }
}
