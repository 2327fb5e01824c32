package com.obnevio.wallet

import android.view.View
import android.widget.CheckBox
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletRechargeActivityTest {

    @Test
    fun purchaseIsEnabledOnlyWhileTheAgreementIsChecked() {
        val activity = Robolectric.buildActivity(WalletRechargeActivity::class.java).create().get()
        val agreement = activity.findViewById<CheckBox>(R.id.cb_agreement)
        val purchase = activity.findViewById<View>(R.id.purchase_btn)
        val tips = activity.findViewById<View>(R.id.agreement_tips)

        agreement.isChecked = false
        agreement.isChecked = true
        assertTrue(purchase.isEnabled)
        assertEquals(View.GONE, tips.visibility)

        agreement.isChecked = false
        assertFalse(purchase.isEnabled)
        assertEquals(View.VISIBLE, tips.visibility)
    }
}
