package com.obnevio.promotion

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddCalendarEventActivityTest {

    @Test
    fun withoutTopbarConfigItClosesWithoutDialog() {
        val activity = Robolectric.buildActivity(AddCalendarEventActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
