package com.obnevio.task.calendar

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryOptDescActivityTest {

    @Test
    fun goToSettingsOpensTheBatteryOptimizationSettings() {
        val activity = Robolectric.buildActivity(BatteryOptDescActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.tv_go_to_settings).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", started.action)
    }
}
