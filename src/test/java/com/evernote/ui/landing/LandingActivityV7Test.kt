package com.evernote.ui.landing

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evernote.AppPrefs
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityV7Test {

    @Test
    fun theLoginDeepLinkLandsOnTheLoginPage() {
        // as the router (AppRouterGenerated) builds it for the action "login"
        val intent = Intent(RuntimeEnvironment.getApplication(), LandingActivityV7::class.java)
            .putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            .putExtra("EXTRA_LAND_ON_LOGIN", true)
        val activity = Robolectric.buildActivity(LandingActivityV7::class.java, intent).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.landing_activity_view_pager)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun aFailedRegistrationWithoutAnErrorTextShowsTheRegistrationErrorDialog() {
        val activity = Robolectric.buildActivity(LandingActivityV7::class.java).setup().get()
        // as BobLandingFragment opens it for an address that has no account yet
        activity.showRegistrationPage(false)
        shadowOf(Looper.getMainLooper()).idle()

        // as EvernoteService reports a registration that failed without an error text
        activity.sendBroadcast(Intent("com.obnevio.action.REGISTER_RESULT").putExtra("status", 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isDialogShowing(1052))
    }

    @Test
    fun aSubmittedRegistrationKeepsThePasswordOutOfThePreferencesFile() {
        val activity = Robolectric.buildActivity(LandingActivityV7::class.java).setup().get()
        activity.showRegistrationPage(false)
        shadowOf(Looper.getMainLooper()).idle()

        // the user fills in the registration form and taps the register button
        val page = activity.registrationFragment.requireView()
        page.findViewById<TextView>(R.id.landing_email).text = "new.user@mail.example"
        page.findViewById<TextView>(R.id.landing_password).text = "secret-pass"
        page.findViewById<TextView>(R.id.landing_register_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = activity.getSharedPreferences(AppPrefs.preferencesName(activity), Context.MODE_PRIVATE)
        assertEquals("new.user@mail.example", prefs.getString("regAttemptedEmail", null))
        assertFalse(prefs.all.containsValue("secret-pass"))
        // the registration that follows still has the password at hand
        assertEquals("secret-pass", AppPrefs.regAttemptedPass.value)
    }
}
