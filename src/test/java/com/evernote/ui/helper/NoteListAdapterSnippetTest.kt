package com.evernote.ui.helper

import android.app.Activity
import android.content.ContentValues
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteListAdapterSnippetTest {

    @Test
    fun aSearchHighlightsTheSearchedWordsInANotesTitle() {
        val account = signIn()
        account.databaseHelper.writableDatabase.insert("notes", null, ContentValues().apply {
            put("guid", "2c1e2d3f-4a5b-4c6d-8e9f-0a1b2c3d4e5f")
            put("title", "Trip plan for spring")
            put("notebook_guid", "3c1e2d3f-4a5b-4c6d-8e9f-0a1b2c3d4e5f")
            put("content_length", 0)
            put("content_hash", "")
            put("is_active", 1)
            put("usn", 0)
            put("cached", 0)
            put("dirty", 0)
            put("created", 1000L)
            put("updated", 1000L)
        })
        val cursor = NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_DATE_CREATED_91, NoteQueryBuilder(account))
        cursor.refreshAndGroup()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = NoteListAdapterSnippet(activity, account, null, HashMap(), Handler(Looper.getMainLooper()),
            cursor, false, null, "plan spring")

        val row = adapter.getChildView(0, 0, false, null, FrameLayout(activity))

        val title = row.findViewById<TextView>(R.id.title).text as Spanned
        val highlighted = title.getSpans(0, title.length, BackgroundColorSpan::class.java)
            .map { title.subSequence(title.getSpanStart(it), title.getSpanEnd(it)).toString() }
        assertEquals(listOf("plan", "spring"), highlighted)
    }
}
