package com.evernote.ui.tiers.interstitial

import android.view.View
import android.widget.LinearLayout
import com.evernote.messages.InterstitialActivity
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoTierInterstitialActivityTest {

    @Test
    fun withoutATrialItShowsTheSimpleInterstitialAndCancelClosesIt() {
        signIn()
        // opened as the interstitials are, with an offer code and no store prices yet
        val intent = InterstitialActivity.createIntent(RuntimeEnvironment.getApplication(),
            NoTierInterstitialActivity::class.java, "device_limit")
        val activity = Robolectric.buildActivity(NoTierInterstitialActivity::class.java, intent).setup().get()

        // upload limit, note size and offline access rows; no per-month price without a yearly price
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.description_container).childCount)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.price_per_month).visibility)
        // the first resume (control group: no trial) gives RESUMING, which hides the close icon
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.close).visibility)
        activity.findViewById<View>(R.id.cancel).performClick()
        assertTrue(activity.isFinishing)
    }
}
