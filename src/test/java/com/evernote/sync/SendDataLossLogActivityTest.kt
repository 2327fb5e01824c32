package com.evernote.sync

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendDataLossLogActivityTest {

    @Test
    fun aSecondCopyClosesWhileTheFirstIsShowing() {
        SendDataLossLogActivity.isVisible = false
        val first = Robolectric.buildActivity(SendDataLossLogActivity::class.java).create().start().get()

        val second = Robolectric.buildActivity(SendDataLossLogActivity::class.java).create().start().get()

        assertFalse(first.isFinishing)
        assertTrue(second.isFinishing)
    }
}
