package com.evernote.messages

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkChatLoadingActivityTest {

    @Test
    fun backDoesNotCloseTheLoadingScreen() {
        val activity = Robolectric.buildActivity(WorkChatLoadingActivity::class.java).create().start().get()

        activity.onBackPressed()

        assertFalse(activity.isFinishing)
    }
}
