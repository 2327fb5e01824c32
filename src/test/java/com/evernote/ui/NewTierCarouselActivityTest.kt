package com.evernote.ui

import android.view.View
import app.image.ServiceLevel
import com.evernote.signIn
import com.evernote.util.OfferTracker
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewTierCarouselActivityTest {

    @Test
    fun theCarouselRecordsItsOfferCodeAndItsDismissButtonClosesIt() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does
        val account = signIn()
        // RenewExpiredActivity's "explore" link opens the carousel this way
        val intent = NewTierCarouselActivity.newIntent(account, RuntimeEnvironment.getApplication(), true,
            ServiceLevel.PREMIUM, "ctxt_plusChurn_modal_expired")
        val activity = Robolectric.buildActivity(NewTierCarouselActivity::class.java, intent).create().get()

        assertEquals("ctxt_plusChurn_modal_expired", OfferTracker.getOffer(activity, "action.tracker.upgrade_to_premium"))
        // without a TSD variation the carousel is an FLE one: its dismiss button is shown and closes it
        val dismiss = activity.findViewById<View>(R.id.tsd_dismiss_button)
        assertEquals(View.VISIBLE, dismiss.visibility)
        dismiss.performClick()
        assertTrue(activity.isFinishing)
    }
}
