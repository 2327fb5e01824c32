package com.evernote.paymentNew

import app.payment3.PaymentArgs
import com.evernote.signIn
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import offer.OfferType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiTabPaymentActivityTest {

    @Test
    fun eachOfferGetsATabTitledByItsPlan() {
        signIn()
        // the wallet's walnut upsell opens an AI pack tab and a super VIP tab
        val ai = PaymentArgs.PaymentArgsBuilder().apply { withPayTabType(OfferType.AI_PACK) }.build()
        val superVip = PaymentArgs.PaymentArgsBuilder().apply { withPayTabType(OfferType.SUPER_VIP) }.build()
        val intent = MultiTabPaymentActivity.buildPaymentIntent(RuntimeEnvironment.getApplication(), ai, superVip)
        val activity = Robolectric.buildActivity(MultiTabPaymentActivity::class.java, intent).create().get()

        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(2, tabs.tabCount)
        assertEquals(activity.getString(OfferType.AI_PACK.res()), tabs.getTabAt(0)!!.text.toString())
        assertEquals(activity.getString(OfferType.SUPER_VIP.res()), tabs.getTabAt(1)!!.text.toString())
    }
}
