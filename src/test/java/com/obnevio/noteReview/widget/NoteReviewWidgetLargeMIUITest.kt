package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.noteReview.vm.ReviewWidgetState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NoteReviewWidgetLargeMIUITest {

    @Test
    fun placingTheWidgetShowsTheNoteUpForReview() {
        val app = RuntimeEnvironment.getApplication()
        // the signed-in user's review list, as the app caches it for the widget
        ReviewWidgetState.setCurrentUserId(7)
        ReviewWidgetState.reviewList.clear()
        NoteReviewCache.getInstance(7).saveCachedData(listOf(WidgetData("g1", "Trip plan", "Pack the tent", hasAttach = false, date = "2026-03-05")))

        // the launcher places the widget: onUpdate builds the views off the main thread and pushes them from it
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(NoteReviewWidgetLargeMIUI::class.java, R.layout.note_review_widget_layout_4x4_scaffold)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (widgets.getViewFor(id).findViewById<TextView>(R.id.note_review_title).text.toString() == "Trip plan") break
            Thread.sleep(50)
        }

        val view = widgets.getViewFor(id)
        assertEquals("Trip plan", view.findViewById<TextView>(R.id.note_review_title).text.toString())
        assertEquals("Pack the tent", view.findViewById<TextView>(R.id.note_review_content).text.toString())
    }
}
