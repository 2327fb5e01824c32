package com.evernote.sync

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UpsyncFailureDialogActivityTest {

    @Test
    fun sendPassesTheNoteDetailsToTheLogDialog() {
        val intent = UpsyncFailureDialogActivity.UpsyncFailureIntentBuilder()
            .setNoteGuid("note-1").setLinked(true).setErrorParam("title")
            .buildIntent(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(UpsyncFailureDialogActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.positive_button).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SendDataLossLogActivity::class.java.name, started.component!!.className)
        assertEquals("note-1", started.getStringExtra("NOTE_GUID_EXTRA"))
        assertTrue(started.getBooleanExtra("IS_LINKED_EXTRA", false))
        assertEquals("title", started.getStringExtra("ERROR_PARAM_EXTRA"))
        assertTrue(activity.isFinishing)
    }
}
