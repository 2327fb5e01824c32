package com.evernote.ui.tiers

import android.widget.TextView
import app.image.ServiceLevel
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TierSuccessConfirmationActivityTest {

    @Test
    fun basicConfirmationWelcomesTheUserToBasic() {
        val account = signIn()
        // the "tier_success_basic" preference opens the screen this way; the account is at Basic already
        val intent = TierSuccessConfirmationActivity.createIntent(RuntimeEnvironment.getApplication(), account, ServiceLevel.BASIC, "", "")
        val activity = Robolectric.buildActivity(TierSuccessConfirmationActivity::class.java, intent).setup().get()

        assertEquals(activity.getString(R.string.welcome_to_basic), activity.findViewById<TextView>(R.id.welcome_to_tier_text_view).text.toString())
        assertEquals(activity.getString(R.string.welcome_to_basic_desc), activity.findViewById<TextView>(R.id.tier_explanation_text_view).text.toString())
    }
}
