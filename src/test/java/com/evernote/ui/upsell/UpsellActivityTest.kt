package com.evernote.ui.upsell

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpsellActivityTest {

    @Test
    fun anUnsupportedUpsellActionClosesTheScreen() {
        val activity = Robolectric.buildActivity(UpsellActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
    }
}
