package com.obnevio.everhub

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubNotePublishActivityTest {

    @Test
    fun withoutANoteGuidThePublishScreenCloses() {
        val activity = Robolectric.buildActivity(EverHubNotePublishActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
    }
}
