package com.evernote.ui

import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SimpleTagSelectionActivityTest {

    @Test
    fun withNoStoredTagsItSaysSoAndCloses() {
        val activity = Robolectric.buildActivity(SimpleTagSelectionActivity::class.java).create().start().get()

        // The tags load on a background thread; the result comes back through the main looper.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }

        assertEquals(activity.getString(R.string.smartnb_no_tags), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
