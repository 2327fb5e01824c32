package com.evernote.ui

import android.view.View
import com.obnevio.R
import com.obnevio.task.calendar.BatteryOptDescActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReminderNotEffectActivityTest {

    @Test
    fun batteryRowOpensTheBatteryExplanation() {
        val activity = Robolectric.buildActivity(ReminderNotEffectActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.tv_battery).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BatteryOptDescActivity::class.java.name, started.component!!.className)
    }
}
