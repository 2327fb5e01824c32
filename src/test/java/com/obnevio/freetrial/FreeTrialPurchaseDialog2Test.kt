package com.obnevio.freetrial

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeTrialPurchaseDialog2Test {

    @Test
    fun closeFromTheAutoRenewTermsGoesBackToThePurchaseView() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // as FreeTrialFragment shows it for the default trial version
        val dialog = FreeTrialPurchaseDialog2(host, FreeTrialPurchaseItem(nextChargedPrice = 12f), 0, 0, "Plus", {})
        dialog.show()
        val desc = dialog.findViewById<TextView>(R.id.trial_payment_desc)
        (desc.text as Spanned).getSpans(0, desc.text.length, ClickableSpan::class.java)[0].onClick(desc)

        dialog.findViewById<View>(R.id.trial_purchase_btn_close).performClick()

        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_auto_terms_content).visibility)
        assertEquals(host.getString(R.string.free_trial_purchase_total), dialog.findViewById<TextView>(R.id.trial_purchase_title).text.toString())
    }
}
