package com.evernote.billing

import android.content.Intent
import com.evernote.util.OfferTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchBillingActivityTest {

    @Test
    fun theEntryPointIsKeptAsTheUpgradeOfferCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchBillingActivity::class.java)
            .putExtra(LaunchBillingActivity.UPGRADE_PREMIUM_ENTRY_POINT, "mktg_email_42")
        val activity = Robolectric.buildActivity(LaunchBillingActivity::class.java, intent).setup().get()

        assertEquals("mktg_email_42", OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium"))
    }
}
