package com.evernote.billing

import android.widget.TextView
import app.image.ServiceLevel
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenewExpiredActivityTest {

    @Test
    fun anExpiredPlusSubscriptionIsOfferedItsRenewalAndMarkedShown() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does
        val account = signIn()
        val intent = RenewExpiredActivity.getLaunchIntent(ServiceLevel.PLUS, account)!!
        val activity = Robolectric.buildActivity(RenewExpiredActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.your_plus_subscription_has_expired),
            activity.findViewById<TextView>(R.id.title).text.toString())
        // the modal is not offered again once it got past its billing checks
        assertTrue(RenewExpiredActivity.alreadyShown())
    }
}
