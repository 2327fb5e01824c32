package com.obnevio.task.task

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import com.obnevio.R
import com.obnevio.task.task.model.CustomRepeatValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskCustomRepeatActivityTest {

    @Test
    fun backReturnsTheEditedRepeatValue() {
        val activity = Robolectric.buildActivity(TaskCustomRepeatActivity::class.java).setup().get()

        activity.findViewById<SwitchCompat>(R.id.switch_enable_skip_holiday).isChecked = true
        activity.onBackPressed()

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val value = shadow.resultIntent.getParcelableExtra<CustomRepeatValue>("repeat_Value")!!
        assertTrue(value.skipHolidays)
    }
}
