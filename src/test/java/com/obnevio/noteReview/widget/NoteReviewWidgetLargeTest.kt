package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.android.internal.appwidget.IAppWidgetService
import com.evernote.waitFor
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.noteReview.vm.ReviewWidgetState
import org.junit.After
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

    @After
    fun resetWidgetState() {
        ReviewWidgetState.reviewList.clear()
        ReviewWidgetState.reset()
        ReviewWidgetState.setCurrentUserId(0)
    }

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

    @Test
    fun aSecondSystemUpdateStillShowsOneNoteOfOne() {
        val app = RuntimeEnvironment.getApplication()
        ReviewWidgetState.setCurrentUserId(8)
        ReviewWidgetState.reviewList.clear()
        NoteReviewCache.getInstance(8).saveCachedData(listOf(WidgetData("g1", "Trip plan", "Pack the tent", hasAttach = false, date = "2026-03-05")))
        val pushed = mutableListOf<RemoteViews?>()
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(IAppWidgetService::class.java.classLoader,
            arrayOf(IAppWidgetService::class.java)) { _, method, args -> if (method.name == "updateAppWidgetProvider") pushed.add(args[1] as RemoteViews?); null })

        for (update in 1..2) {
            NoteReviewWidgetLarge().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NoteReviewWidgetLarge::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(3)))
            waitFor { pushed.size == update }
        }

        val view = pushed[1]!!.apply(app, FrameLayout(app))
        assertEquals("1/1", view.findViewById<TextView>(R.id.review_process).text.toString())
    }

    @Test
    fun aCachedNoteWhoseTitleContainsNullIsShown() {
        val app = RuntimeEnvironment.getApplication()
        ReviewWidgetState.setCurrentUserId(9)
        ReviewWidgetState.reviewList.clear()
        NoteReviewCache.getInstance(9).saveCachedData(listOf(WidgetData("g1", "Annulled flight", "Rebook for Monday", hasAttach = false, date = "2026-03-05")))
        val pushed = mutableListOf<RemoteViews?>()
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(IAppWidgetService::class.java.classLoader,
            arrayOf(IAppWidgetService::class.java)) { _, method, args -> if (method.name == "updateAppWidgetProvider") pushed.add(args[1] as RemoteViews?); null })

        NoteReviewWidgetLarge().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NoteReviewWidgetLarge::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(3)))
        waitFor { pushed.isNotEmpty() }

        val view = pushed.single()!!.apply(app, FrameLayout(app))
        assertEquals("Annulled flight", view.findViewById<TextView>(R.id.note_review_title).text.toString())
    }
}
