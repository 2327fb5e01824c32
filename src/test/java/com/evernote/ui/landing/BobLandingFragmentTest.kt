package com.evernote.ui.landing

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.evernote.ui.TestPreferenceActivity
import com.obnevio.R
import com.obnevio.utils.GlobalPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servicestandin.NotesServiceStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BobLandingFragmentTest {

    @Test
    fun continueWithAnEmailAsksTheServiceAndOpensThePasswordPage() {
        val app = RuntimeEnvironment.getApplication()
        val service = NotesServiceStandIn.start(0)
        try {
            TestPreferenceActivity.writeConfig(0, TestPreferenceActivity.getProxyFile(app), "{\"china\":\"${service.url}\",\"intl\":\"${service.url}\"}")
            // the privacy dialog's agreement lets the app connect
            GlobalPrefs.putBoolean(app, "sp_privacy_policy_is_agree", true)
            app.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
            shadowOf(Looper.getMainLooper()).idle()
            val landing = Robolectric.buildActivity(LandingActivityV7::class.java).setup().get()

            landing.findViewById<EditText>(R.id.landing_email).setText("ann@example.com")
            landing.findViewById<Button>(R.id.continue_button).performClick()
            // the service answers on a background thread; the fragment takes its answer on the main thread
            val deadline = System.currentTimeMillis() + 10_000
            while (landing.loginFragment?.usernameEdit?.text?.toString() != "ann@example.com" && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }

            assertEquals(1, landing.findViewById<ViewPager>(R.id.landing_activity_view_pager).currentItem)
            assertEquals("ann@example.com", landing.loginFragment.usernameEdit.text.toString())
        } finally {
            service.stop()
        }
    }

    @Test
    fun continueWithoutAnEmailIsRefusedAsTheFragmentChecksIt() {
        val landing = Robolectric.buildActivity(LandingActivityV7::class.java).setup().get()

        landing.findViewById<Button>(R.id.continue_button).performClick()

        assertEquals(977, landing.mCurrentDialog)
        assertEquals(landing.getString(R.string.invalid_account) + ". " + landing.getString(R.string.please_try_again), landing.msDialogMessage)
        assertEquals(0, landing.findViewById<ViewPager>(R.id.landing_activity_view_pager).currentItem)
    }
}
