package com.obnevio.share.weibo

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WBEntryActivityTest {

    @Test
    fun withoutShareInfoItClosesWithoutStartingAShare() {
        val activity = Robolectric.buildActivity(WBEntryActivity::class.java).create().get()

        assertNull(activity.shareHandler)
        assertTrue(activity.isFinishing)
    }
}
