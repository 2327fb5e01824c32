package com.obnevio.reminder

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReminderListActivityTest {

    @Test
    fun itHostsTheReminderListWithTheLaunchExtras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReminderListActivity::class.java)
            .putExtra("reminder_source", "widget")
        val activity = Robolectric.buildActivity(ReminderListActivity::class.java, intent).create().get()

        val fragment = activity.getMainFragment()
        assertTrue(fragment is ReminderListFragment)
        assertEquals("widget", fragment!!.arguments!!.getString("reminder_source"))
    }
}
