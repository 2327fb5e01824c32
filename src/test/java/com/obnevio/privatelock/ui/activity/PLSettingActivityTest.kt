package com.obnevio.privatelock.ui.activity

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLSettingActivityTest {

    @Test
    fun updatePasswordRowOpensThePasswordScreen() {
        val activity = Robolectric.buildActivity(PLSettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.update_password).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(UpdateLockPwdActivity::class.java.name, started.component!!.className)
    }
}
