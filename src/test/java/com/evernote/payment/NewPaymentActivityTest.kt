package com.evernote.payment

import android.content.Intent
import app.image.ServiceLevel
import com.evernote.util.OfferTracker
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewPaymentActivityTest {

    @Test
    fun premiumCheckoutIsTitledPremiumAndTracksTheOfferWithoutItsLayoutSuffix() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewPaymentActivity::class.java)
            .putExtra("servicelevel", ServiceLevel.PREMIUM)
            .putExtra("paymentOfferCode", "spring_2up")
        val activity = Robolectric.buildActivity(NewPaymentActivity::class.java, intent).create().get()

        assertEquals("spring", OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium"))
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(activity.getString(R.string.yx_premium_account_title), tabs.getTabAt(0)!!.text.toString())
    }
}
