package com.obnevio.everreccard.ui

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EverRecCardHomeActivityBuyTest {

    @Test
    fun buyDeviceWithNoPurchaseUrlConfiguredSaysSo() {
        // the home header's EverRecCard icon starts the screen with no extras
        val activity = Robolectric.buildActivity(EverRecCardHomeActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.tv_buy_device).performClick()

        // everrecording_purchase_url is not configured: a toast instead of the purchase page
        assertEquals("\u8d2d\u4e70\u94fe\u63a5\u914d\u7f6e\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
