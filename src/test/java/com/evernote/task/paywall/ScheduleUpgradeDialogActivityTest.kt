package com.evernote.task.paywall

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleUpgradeDialogActivityTest {

    @Test
    fun dialogTakes86PercentOfTheScreenWidth() {
        val activity = Robolectric.buildActivity(ScheduleUpgradeDialogActivity::class.java).setup().get()
        val dialog = activity.findViewById<View>(R.id.paywall_schedule_upgrade_dialog_layout)

        val expected = (activity.resources.displayMetrics.widthPixels * 0.86f).toInt()
        assertEquals(expected, dialog.layoutParams.width)
    }
}
