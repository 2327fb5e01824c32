package com.obnevio.studentcertify

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentCertifyPaymentActivityTest {

    @Test
    fun theCloseIconLeavesTheStudentOffer() {
        val activity = Robolectric.buildActivity(StudentCertifyPaymentActivity::class.java).create().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.sc_payment_close).performClick()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedPriceRequestOffersRetryAndCloseInsteadOfLoading() {
        val activity = Robolectric.buildActivity(StudentCertifyPaymentActivity::class.java).setup().get()

        assertTrue(activity.findViewById<View>(R.id.refresh).isShown)
        assertTrue(activity.findViewById<View>(R.id.close_btn).isShown)
        assertFalse(activity.findViewById<View>(R.id.sc_content_loading_bar).isShown)
    }
}
