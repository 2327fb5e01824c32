package com.obnevio.paywall.dialog

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AiPackPayWallContainerActivityTest {

    @Test
    fun theContextSettingsLabelShowsTheSmartContextPaywall() {
        // a basic account without context access, as the context settings entry sees it
        val account = signIn()
        // EvernotePreferenceActivity opens the container with these extras
        val intent = Intent(RuntimeEnvironment.getApplication(), AiPackPayWallContainerActivity::class.java)
            .putExtra("event_label", "perm_context_footer_settings").putExtra("offer_code", null as String?)
        val activity = Robolectric.buildActivity(AiPackPayWallContainerActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val dialog = (activity.supportFragmentManager.findFragmentByTag("smart_tags") as DialogFragment).requireDialog()
        assertEquals(activity.getString(R.string.ai_paywall_context_title), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
