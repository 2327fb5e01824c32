package com.evernote.messages

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.widget.EvernoteRatingWidget
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RatingsFullscreenDialogActivityTest {

    @Test
    fun theCardsOverallRatingIsPrefilledAndSubmitWaitsForTheOthers() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RatingsFullscreenDialogActivity::class.java)
            .putExtra("OVERAL_RATING_EXTRA", 4)
        val activity = Robolectric.buildActivity(RatingsFullscreenDialogActivity::class.java, intent).create().start().get()

        val container = activity.findViewById<ViewGroup>(R.id.ratings_container)
        val overall = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<EvernoteRatingWidget>().first()
        assertEquals(4, overall.rating)
        assertFalse(activity.findViewById<View>(R.id.submit_button).isEnabled)
    }
}
