package com.evernote.ui.datetimepicker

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
class WidgetDateTimePickerActivityTest {

    @Test
    fun withoutANoteGuidItToastsFailureAndCloses() {
        val activity = Robolectric.buildActivity(WidgetDateTimePickerActivity::class.java).create().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast())
    }
}
