package com.obnevio.task.calendar

import com.obnevio.task.task.RepeatCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventSettingActivityTest {

    @Test
    fun withoutARuleTheRepeatPickerOpensOnCreation() {
        val activity = Robolectric.buildActivity(EventSettingActivity::class.java).create().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RepeatCheckActivity::class.java.name, started.component!!.className)
        assertEquals(28100, started.getIntExtra("request_code", -1))
    }

    @Test
    fun aReminderSetOnTheScreenSurvivesRecreation() {
        val controller = Robolectric.buildActivity(EventSettingActivity::class.java).create()
        controller.get().viewModel.setEventReminder(5, -1L)

        controller.recreate()

        assertEquals(5, controller.get().viewModel.getCurrentEvent().reminderType)
    }
}
