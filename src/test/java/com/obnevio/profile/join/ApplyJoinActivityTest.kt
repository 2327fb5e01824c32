package com.obnevio.profile.join

import android.content.Context
import android.net.ConnectivityManager
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApplyJoinActivityTest {

    @Test
    fun offlineTheJoinLinkIsRefusedWithANetworkToast() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        val activity = Robolectric.buildActivity(ApplyJoinActivity::class.java).create().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.network_is_unreachable), ShadowToast.getTextOfLatestToast())
    }
}
