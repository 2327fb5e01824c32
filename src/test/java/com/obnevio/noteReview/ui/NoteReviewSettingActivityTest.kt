package com.obnevio.noteReview.ui

import com.obnevio.notebook.activity.NotebookActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteReviewSettingActivityTest {

    @Test
    fun notebookSummaryOpensTheNotebookPickerForReviewSettings() {
        val activity = Robolectric.buildActivity(NoteReviewSettingActivity::class.java).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.binding.nrsNotebookSummary.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NotebookActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra_from_nr_settings", false))
        assertEquals(75, started.getIntExtra("FRAGMENT_ID", 0))
        // Cancels the settings fetches still in flight, so their results cannot land in a later test.
        activity.viewModelStore.clear()
    }
}
