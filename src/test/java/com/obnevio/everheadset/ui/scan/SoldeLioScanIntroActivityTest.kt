package com.obnevio.everheadset.ui.scan

import android.view.View
import com.obnevio.R
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoldeLioScanIntroActivityTest {

    @Test
    fun startScanOpensTheEarbudsCoreScreen() {
        val activity = Robolectric.buildActivity(SoldeLioScanIntroActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.ever_start_scan).performClick()

        assertEquals(SoldeLioCoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
