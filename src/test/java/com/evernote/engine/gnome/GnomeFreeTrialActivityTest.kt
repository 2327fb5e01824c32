package com.evernote.engine.gnome

import android.content.Intent
import android.widget.LinearLayout
import com.evernote.util.OfferTracker
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GnomeFreeTrialActivityTest {

    @Test
    fun theTrialListsItsFiveFeaturesAndKeepsTheOfferCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GnomeFreeTrialActivity::class.java)
            .putExtra("extra_offer_code", "gnome_trial_7d")
        val activity = Robolectric.buildActivity(GnomeFreeTrialActivity::class.java, intent).create().start().get()

        val features = activity.findViewById<LinearLayout>(R.id.gnome_free_trial_features)
        assertEquals(5, features.childCount)
        assertEquals("gnome_trial_7d", OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium"))
    }
}
