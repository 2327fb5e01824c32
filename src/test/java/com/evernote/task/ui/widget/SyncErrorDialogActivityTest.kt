package com.evernote.task.ui.widget

import android.widget.TextView
import com.evernote.ui.WebActivity
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SyncErrorDialogActivityTest {

    @Test
    fun methodButtonOpensTheHelpPageAndCloses() {
        val activity = Robolectric.buildActivity(SyncErrorDialogActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.task_sync_failed_title),
            activity.findViewById<TextView>(R.id.title).text.toString())

        activity.findViewById<TextView>(R.id.negative_button).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://help.example/hc/articles/63126?from=AndroidSyncError", started.data.toString())
        assertTrue(activity.isFinishing)
    }
}
