package com.evernote.engine.gnome

import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GnomeWebViewActivityTest {

    @Test
    fun withoutAnActiveAccountItSaysTheNetworkIsUnreachableAndCloses() {
        val activity = Robolectric.buildActivity(GnomeWebViewActivity::class.java).create().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_is_unreachable),
            ShadowToast.getTextOfLatestToast())
    }
}
