package com.obnevio.ai.talk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TalkDebugActivityTest {

    @Test
    fun withoutASessionTheScreenSaysNoDataWasFound() {
        Robolectric.buildActivity(TalkDebugActivity::class.java).setup()

        assertEquals("No data found for session null", ShadowToast.getTextOfLatestToast())
    }
}
