package com.evernote.ui.landing

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabletClaimContactActivityTest {

    @Test
    fun turningToLandscapeShowsTheLandscapeDrawerAndHidesTheMenuButton() {
        signIn()
        // ClaimContactUriBrokerActivity opens it this way on a tablet for a chat invitation
        val intent = Intent(RuntimeEnvironment.getApplication(), TabletClaimContactActivity::class.java)
            .putExtra("INVITE_SERVICE_URL_EXTRA", "localhost").putExtra("INVITE_TOKEN_EXTRA", "invite").putExtra("FLOW_TYPE_EXTRA", 3)
        val activity = Robolectric.buildActivity(TabletClaimContactActivity::class.java, intent).create().get()
        val drawer = activity.findViewById<ViewGroup>(R.id.fake_drawer_container)
        val portraitDrawer = drawer.getChildAt(0)
        val menuButton = activity.findViewById<View>(R.id.hamburger_button)
        assertEquals(View.VISIBLE, menuButton.visibility)

        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })

        assertEquals(1, drawer.childCount)
        assertNotSame(portraitDrawer, drawer.getChildAt(0))
        assertEquals(View.INVISIBLE, menuButton.visibility)
    }
}
