package com.obnevio.record.ui

import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PolishActivityTest {

    @Test
    fun withoutNoteGuidItToastsAndCloses() {
        val activity = Robolectric.buildActivity(PolishActivity::class.java).create().get()

        assertEquals(activity.getString(R.string.polish_note_guid_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutNoteGuidClosingThePageDoesNotCrash() {
        val controller = Robolectric.buildActivity(PolishActivity::class.java).create()

        controller.destroy()

        assertTrue(controller.get().isDestroyed)
    }
}
