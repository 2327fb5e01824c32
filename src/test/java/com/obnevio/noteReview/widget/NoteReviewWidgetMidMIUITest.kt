package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.noteReview.vm.ReviewWidgetState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NoteReviewWidgetMidMIUITest {

    @Test
    fun theNextTapAsksTheReviewWidgetsOfThisAppToRefresh() {
        val app = RuntimeEnvironment.getApplication()
        ReviewWidgetState.setCurrentUserId(7)
        ReviewWidgetState.reviewList.clear()
        NoteReviewCache.getInstance(7).saveCachedData(listOf(
            WidgetData("g1", "Trip plan", "Pack the tent", hasAttach = false, date = "2026-03-05"),
            WidgetData("g2", "Recipes", "Bake bread", hasAttach = false, date = "2026-03-06")))
        NoteReviewCache.getInstance(7).saveLastGuid("g1")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(NoteReviewWidgetMidMIUI::class.java, R.layout.note_review_widget_layout_4x2_scaffold)
        val title = { widgets.getViewFor(id).findViewById<TextView>(R.id.note_review_title).text.toString() }
        for (i in 0 until 200) { ShadowLooper.idleMainLooper(); if (title() == "Trip plan") break; Thread.sleep(50) }
        assertEquals("Trip plan", title())

        // the widget's "next" icon: getWidgetPendingIntent(ACTION_MID) broadcasts to this provider
        NoteReviewWidgetMidMIUI().onReceive(app, Intent(app, NoteReviewWidgetMidMIUI::class.java).setAction("com.obnevio.noteReview.ACTION_MID"))
        val refresh = { shadowOf(app).broadcastIntents.any { it.action == "com.obnevio.noteReview.ACTION_REFRESH_REVIEW_WIDGET" && it.`package` == app.packageName } }
        for (i in 0 until 200) { if (refresh()) break; ShadowLooper.idleMainLooper(); Thread.sleep(50) }

        // offline the read note is not reported, so the refresh shows the last one read again: only the request is checked
        assertTrue(refresh())
    }
}
