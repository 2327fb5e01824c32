package com.obnevio.task.calendar

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventAttendeeActivityTest {

    @Test
    fun withoutShareStateItClosesCancelled() {
        val activity = Robolectric.buildActivity(EventAttendeeActivity::class.java).create().get()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
