package com.obnevio.task.calendar

import android.view.View
import com.obnevio.R
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.task.DateTimePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventDetailActivityTest {

    @Test
    fun theStartTimeRowOpensTheDatePickerForTheStart() {
        val intent = EventDetailActivity.createIntent(RuntimeEnvironment.getApplication(), ScheduleEvent(), true)
        val activity = Robolectric.buildActivity(EventDetailActivity::class.java, intent).create().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.view_start_time).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DateTimePickerActivity::class.java.name, started.component!!.className)
        assertEquals(26006, started.getIntExtra("EXTRA_DATA_REQUEST_CODE", -1))
    }
}
