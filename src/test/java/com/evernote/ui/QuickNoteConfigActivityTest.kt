package com.evernote.ui

import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuickNoteConfigActivityTest {

    @Test
    fun backAfterAResetAsksBeforeDroppingTheEdits() {
        val activity = Robolectric.buildActivity(QuickNoteConfigActivity::class.java).create().start().get()
        shadowOf(activity).clickMenuItem(R.id.reset_skittle_to_default)

        activity.onBackPressed()

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
    }
}
