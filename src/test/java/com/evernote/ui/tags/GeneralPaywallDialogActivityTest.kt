package com.evernote.ui.tags

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeneralPaywallDialogActivityTest {

    @Test
    fun summaryPaywallShowsTheSummaryTextsAndNotNowCloses() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, GeneralPaywallDialogActivity::class.java).putExtra("pay_wall_type_extra", 1)
        val activity = Robolectric.buildActivity(GeneralPaywallDialogActivity::class.java, intent).setup().get()

        assertEquals(app.getString(R.string.upgrade_summary_title), activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(app.getString(R.string.upgrade_summary), activity.findViewById<TextView>(R.id.tv_upgrade).text.toString())
        activity.findViewById<TextView>(R.id.tv_not_now).performClick()
        assertTrue(activity.isFinishing)
    }
}
