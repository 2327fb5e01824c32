package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.android.internal.appwidget.IAppWidgetService
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.noteReview.vm.ReviewWidgetState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class NoteReviewWidgetLargeTest {

    @Test
    fun theSystemUpdateShowsTheNoteUpForReviewOnEveryInstance() {
        val app = RuntimeEnvironment.getApplication()
        ReviewWidgetState.setCurrentUserId(7)
        ReviewWidgetState.reviewList.clear()
        NoteReviewCache.getInstance(7).saveCachedData(listOf(WidgetData("g1", "Trip plan", "Pack the tent", hasAttach = false, date = "2026-03-05")))
        // the widget service stands behind AppWidgetManager.updateAppWidget(ComponentName, views)
        val pushed = mutableListOf<Pair<ComponentName, RemoteViews>>()
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(IAppWidgetService::class.java.classLoader,
            arrayOf(IAppWidgetService::class.java)) { _, method, args -> if (method.name == "updateAppWidgetProvider") pushed.add(args[0] as ComponentName to args[1] as RemoteViews); null })

        NoteReviewWidgetLarge().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NoteReviewWidgetLarge::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(3)))
        for (i in 0 until 200) { ShadowLooper.idleMainLooper(); if (pushed.isNotEmpty()) break; Thread.sleep(50) }

        assertEquals(ComponentName(app, NoteReviewWidgetLarge::class.java), pushed.single().first)
        val view = pushed.single().second.apply(app, FrameLayout(app))
        assertEquals("Trip plan", view.findViewById<TextView>(R.id.note_review_title).text.toString())
        assertEquals("Pack the tent", view.findViewById<TextView>(R.id.note_review_content).text.toString())
    }
}
