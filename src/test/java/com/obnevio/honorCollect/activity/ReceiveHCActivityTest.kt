package com.obnevio.honorCollect.activity

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiveHCActivityTest {

    @Test
    fun anIntentWithoutTheCollectActionClosesTheScreen() {
        val activity = Robolectric.buildActivity(ReceiveHCActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
    }
}
