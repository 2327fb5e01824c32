package com.obnevio.main.activity

import android.content.Intent
import android.widget.TextView
import com.evernote.AppPreferences
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.home.view.HomeHeaderViewV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun signedInTheMainScreenShowsTheHomeHeader() {
        signIn().getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // the home fragment's header greets the user; a signed-in user stays on the main screen
        val header = activity.findViewById<HomeHeaderViewV2>(R.id.homeHeaderView)
        assertEquals("Hi ", header.findViewById<TextView>(R.id.home_header_view_name).text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aServiceLevelChangeRedrawsTheHomeHeaderWithTheNickname() {
        signIn().getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        AppPreferences.getDefaultPreferences().edit().putString("pref_key_profile_nickname", "Bo").commit()
        activity.getHomeFragment().handleSyncEvent(activity, Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"))

        val header = activity.findViewById<HomeHeaderViewV2>(R.id.homeHeaderView)
        assertEquals("Hi Bo", header.findViewById<TextView>(R.id.home_header_view_name).text.toString())
    }
}
