package com.obnevio.paymentNewV2

import android.view.ViewGroup
import android.widget.TextView
import app.image.PremiumStatus
import com.evernote.signIn
import com.evernote.waitFor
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

    @Test
    fun anAlipayRenewedPremiumCardOffersTheAlipayCancel() {
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        // an active premium that renews through Alipay's recurring payment
        account.getAccountInfo().setUserPremiumStatus(PremiumStatus.ACTIVE.value, true)
        account.getAccountInfo().setPremiumRecurring(true, true)
        account.getAccountInfo().setCurrentSku("premium_year", true)
        account.getAccountInfo().sharedPreferences!!.edit().putString("pay_method", "ALIPAY_R").commit()
        val activity = Robolectric.buildActivity(RenewalActivity::class.java).create().start().get()

        // the user opens the premium card once the memberships have loaded
        val cards = activity.findViewById<ViewGroup>(R.id.ll_subscription_cards_container)
        waitFor { cards.childCount == 1 }
        cards.getChildAt(0).performClick()

        assertEquals(activity.getString(R.string.renew_ali_cancle),
            activity.findViewById<TextView>(R.id.tv_cancel_renewal).text.toString())
    }
}
