package com.evernote.messages

import android.content.Intent
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateDialogActivityTest {

    @Test
    fun updateNowOpensTheStorePageAndCloses() {
        val activity = Robolectric.buildActivity(AppUpdateDialogActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.positive_button).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=" + activity.packageName, started.dataString)
        assertTrue(activity.isFinishing)
    }
}
