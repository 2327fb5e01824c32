package com.obnevio.noteReview.ui

import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteReviewActivityTest {

    @Test
    fun withNoReviewedNotesTheBottomBarReadsOneOfOneAndCannotGoBack() {
        val activity = Robolectric.buildActivity(NoteReviewActivity::class.java).create().start().get()

        assertEquals("1 / 1", activity.findViewById<TextView>(R.id.nrb_action_index_tv).text.toString())
        val previous = activity.findViewById<View>(R.id.nrb_action_previous)
        assertFalse(previous.isEnabled)
        assertEquals(0.5f, previous.alpha, 0f)
        // Cancels the review fetch still in flight, so its result cannot land in a later test.
        activity.viewModelStore.clear()
    }
}
