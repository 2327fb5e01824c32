package com.obnevio.task.task

import android.view.View
import android.view.ViewGroup
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateTimePickerActivityTest {

    @Test
    fun aDayWithoutATimeIsConfirmedAtNoon() {
        val due = Calendar.getInstance().apply { set(2025, Calendar.MARCH, 14, 9, 41, 27) }
        // the task setup's time row opens the picker in its time mode (23003) for a task due on a day without a time
        val intent = DateTimePickerActivity.createIntent(RuntimeEnvironment.getApplication(), due.timeInMillis, false, 23003)
        val activity = Robolectric.buildActivity(DateTimePickerActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.btn_commit).performClick()

        val result = shadowOf(activity).resultIntent
        val picked = Calendar.getInstance().apply { timeInMillis = result.getLongExtra("EXTRA_DATE_TIME_PICK", 0) }
        assertEquals(listOf(2025, Calendar.MARCH, 14, 12, 0, 0),
            listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map(picked::get))
        assertFalse(result.getBooleanExtra(DateTimePickerActivity.TASK_TIME_INCLUDE, true))
    }

    @Test
    fun theYearPickerConfirmedAsItOpensKeepsTheShownMonth() {
        val due = Calendar.getInstance().apply { set(2025, Calendar.MARCH, 14, 9, 41, 27) }
        val intent = DateTimePickerActivity.createIntent(RuntimeEnvironment.getApplication(), due.timeInMillis, false, 23003)
        val activity = Robolectric.buildActivity(DateTimePickerActivity::class.java, intent).setup().get()

        // the calendar's title opens the year and month picker on the shown month; its confirm leaves that month as it is
        val title = (activity.findViewById<ViewGroup>(R.id.calendarView).getChildAt(0) as ViewGroup).getChildAt(1)
        title.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_commit).performClick()
        activity.findViewById<View>(R.id.btn_commit).performClick()

        val picked = Calendar.getInstance().apply { timeInMillis = shadowOf(activity).resultIntent.getLongExtra("EXTRA_DATE_TIME_PICK", 0) }
        assertEquals(listOf(2025, Calendar.MARCH, 14),
            listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).map(picked::get))
    }
}
