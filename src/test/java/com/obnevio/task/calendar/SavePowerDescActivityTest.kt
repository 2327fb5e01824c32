package com.obnevio.task.calendar

import android.provider.Settings
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SavePowerDescActivityTest {

    @Test
    fun goToSettingsOpensTheSystemSettingsOneSecondLater() {
        val activity = Robolectric.buildActivity(SavePowerDescActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.tv_go_to_settings).performClick()
        assertNull(shadowOf(activity).peekNextStartedActivity())

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)

        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
