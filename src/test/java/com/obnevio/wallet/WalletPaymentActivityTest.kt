package com.obnevio.wallet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletPaymentActivityTest {

    @Test
    fun aPaidOrderClosesCheckoutWithThePaidProduct() {
        val intent = WalletPaymentActivity.createIntent(RuntimeEnvironment.getApplication(), "ASR_TEST_PRODUCT", "Transcription", "offer-1")
        val activity = Robolectric.buildActivity(WalletPaymentActivity::class.java, intent).create().get()

        activity.onPaid(null)

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertEquals("ASR_TEST_PRODUCT", shadow.resultIntent.getStringExtra("result_production_code"))
        assertEquals("PAID", shadow.resultIntent.getStringExtra("result_payment_status"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchasingByAlipayAfterTheOrderFailedDoesNotCrash() {
        val intent = WalletPaymentActivity.createIntent(RuntimeEnvironment.getApplication(), "ASR_TEST_PRODUCT", "Transcription", "offer-1")
        val activity = Robolectric.buildActivity(WalletPaymentActivity::class.java, intent).create().get()
        // no service url is set, so order creation fails and reports it on the main looper
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<RadioButton>(R.id.payment_cb_alipay).isChecked = true
        activity.findViewById<View>(R.id.purchase_btn).performClick()

        assertFalse(activity.isFinishing)
    }
}
