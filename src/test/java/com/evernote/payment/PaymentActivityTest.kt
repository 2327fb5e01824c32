package com.evernote.payment

import android.content.Intent
import android.widget.TextView
import app.image.ServiceLevel
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {

    @Test
    fun plusCheckoutTitlesItsToolbarPlus() {
        // launchPaymentFlow opens the screen with these extras once the cashier enables new payment
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java)
            .putExtra("servicelevel", ServiceLevel.PLUS)
            .putExtra("paymentOfferCode", "spring_2up")
            .putExtra("paymentMethod", "paymentIntentExtraYearly")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.yx_plus_account_title),
            activity.findViewById<TextView>(R.id.payment_toolbar_title).text.toString())
    }
}
