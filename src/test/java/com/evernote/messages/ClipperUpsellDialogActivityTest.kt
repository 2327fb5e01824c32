package com.evernote.messages

import com.evernote.AppPreferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClipperUpsellDialogActivityTest {

    @Test
    fun openingTheUpsellRecordsThatItWasShown() {
        assertFalse(AppPreferences.getBoolean("CLIPPER_UPSELL_SHOWN", false))

        Robolectric.buildActivity(ClipperUpsellDialogActivity::class.java).create().start().get()

        assertTrue(AppPreferences.getBoolean("CLIPPER_UPSELL_SHOWN", false))
    }
}
