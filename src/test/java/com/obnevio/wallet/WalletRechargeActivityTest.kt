package com.obnevio.wallet

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletRechargeActivityTest {

    @Test
    fun purchaseIsEnabledOnlyWhileTheAgreementIsChecked() {
        val activity = Robolectric.buildActivity(WalletRechargeActivity::class.java).create().get()
        val agreement = activity.findViewById<CheckBox>(R.id.cb_agreement)
        val purchase = activity.findViewById<View>(R.id.purchase_btn)
        val tips = activity.findViewById<View>(R.id.agreement_tips)

        agreement.isChecked = false
        agreement.isChecked = true
        assertTrue(purchase.isEnabled)
        assertEquals(View.GONE, tips.visibility)

        agreement.isChecked = false
        assertFalse(purchase.isEnabled)
        assertEquals(View.VISIBLE, tips.visibility)
    }

    @Test
    fun depositsWithoutCoinDisplayAreListedBeforeTheBalanceInfoHasLoaded() {
        // no balance info is loaded yet; the reply fills the grid's six cells with deposits that have no everCoinDisplay
        val activity = Robolectric.buildActivity(WalletRechargeActivity::class.java).create().get()
        val deposits = (1..6).joinToString(",") { """{"productCode":"C$it","productValue":${it}000,"unitPrice":${it}000}""" }
        val reply = Gson().fromJson("""{"balanceDeposites":[$deposits]}""", LoadBalanceDepositeDataReply::class.java)

        // as RechargeDataCallback hands the reply's deposits over
        WalletRechargeActivity.populateProducts(activity, reply.balanceDeposites)

        assertEquals("10", activity.findViewById<TextView>(R.id.product_value).text.toString())
    }
}
