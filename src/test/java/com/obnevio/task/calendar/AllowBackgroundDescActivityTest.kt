package com.obnevio.task.calendar

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AllowBackgroundDescActivityTest {

    @Test
    fun goToSettingsOpensTheAppDetailsWhenStillInFront() {
        val activity = Robolectric.buildActivity(AllowBackgroundDescActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.tv_go_to_settings).performClick()
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)

        // No settings screen resolves under Robolectric, so the recheck opens the app's details.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
    }
}
