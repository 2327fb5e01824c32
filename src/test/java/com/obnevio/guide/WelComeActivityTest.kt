package com.obnevio.guide

import android.view.View
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelComeActivityTest {

    @Test
    fun startButtonOpensMainAndLeavesTheGuide() {
        val activity = Robolectric.buildActivity(WelComeActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.welcome_btn_start).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.obnevio.action.DUMMY_ACTION", started.action)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
