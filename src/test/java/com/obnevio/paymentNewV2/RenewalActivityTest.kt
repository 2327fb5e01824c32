package com.obnevio.paymentNewV2

import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RenewalActivityTest {

    @Test
    fun cancellingAnAlipayRenewalAsksForConfirmation() {
        // a signed-in user, as the membership requests need one
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        val activity = Robolectric.buildActivity(RenewalActivity::class.java).create().start().get()

        // the user opens an Alipay-renewed main membership card, then taps its cancel button
        val membership = MembershipData(MembershipData.Category.MAIN, "Premium", "Yearly", 1_900_000_000_000L,
            isActive = true, isRecurring = true, paymentMethod = "ALIPAY_R")
        RenewalActivity.onMembershipCardClicked(activity, membership, null)
        activity.findViewById<TextView>(R.id.tv_cancel_renewal).performClick()

        assertEquals(activity.getString(R.string.renew_close_desc),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aMembershipWithoutDatesDoesNotShowThePreviousMembershipsDates() {
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        val activity = Robolectric.buildActivity(RenewalActivity::class.java).create().start().get()

        // the user opens a dated membership card, then one whose dates are unknown
        RenewalActivity.onMembershipCardClicked(activity, MembershipData(MembershipData.Category.MAIN, "Premium", "Yearly",
            1_900_000_000_000L, isActive = true, isRecurring = true, nextPaymentDate = 1_900_000_000_000L), null)
        RenewalActivity.onMembershipCardClicked(activity, MembershipData(MembershipData.Category.AI, "AI", "Monthly",
            0L, isActive = true, isRecurring = true), null)

        assertEquals("", activity.findViewById<TextView>(R.id.tv_auto_expiry_date).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.tv_next_payment_date).text.toString())
    }
}
