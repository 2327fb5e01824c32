package com.evernote.messages.freetrial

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
class FreeTrialInterstitialActivityTest {

    @Test
    fun itListsTheTrialFeaturesAndItsCloseButtonClosesIt() {
        signIn()
        // ShowFreeTrialRunnable opens the modal this way
        val intent = InterstitialActivity.createIntent(RuntimeEnvironment.getApplication(),
            FreeTrialInterstitialActivity::class.java, "ctxt_free_trial_modal", null, null)
        val activity = Robolectric.buildActivity(FreeTrialInterstitialActivity::class.java, intent).setup().get()

        assertEquals("ctxt_free_trial_modal", activity.offerCode)
        assertEquals(4, activity.findViewById<LinearLayout>(R.id.feature_list).childCount)
        // the close button goes through the view model's CLOSING state to finish()
        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }
}
