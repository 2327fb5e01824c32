package com.obnevio.wallet

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalletPasswordVerificationActivityTest {

    @Test
    fun confirmIsEnabledOnlyAtSixCharacters() {
        val activity = Robolectric.buildActivity(WalletPasswordVerificationActivity::class.java).setup().get()
        val input = activity.findViewById<TradeCodeInputView>(R.id.trade_code_input)
        val button = activity.findViewById<View>(R.id.opr_btn)

        input.setText("12345")
        assertFalse(button.isEnabled)

        input.setText("123456")
        assertTrue(button.isEnabled)
    }

    @Test
    fun aCellSizeLeavesTheDefaultSpacing() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.captchaViewSize, "20dp").build()
        val input = TradeCodeInputView(RuntimeEnvironment.getApplication(), attrs)

        input.measure(0, 0)

        // six 20dp cells with the default 10dp between them, at the test's density of 1
        assertEquals(170, input.measuredWidth)
    }
}
