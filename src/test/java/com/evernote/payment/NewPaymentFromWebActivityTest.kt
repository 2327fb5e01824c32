package com.evernote.payment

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
class NewPaymentFromWebActivityTest {

    @Test
    fun aWebLinkAskingForSuperVipFirstOpensTheMasterTabWithItsOfferCode() {
        // the web page passes no service level and asks for the super VIP tab first
        val intent = NewPaymentFromWebActivity.createIntent(RuntimeEnvironment.getApplication(),
            "promo", "autumn_sequential_carousel", "svip_promo", null, "act", true, false)
        val activity = Robolectric.buildActivity(NewPaymentFromWebActivity::class.java, intent).create().get()

        assertEquals("autumn", OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium"))
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(activity.getString(R.string.master), tabs.getTabAt(0)!!.text.toString())
    }
}
