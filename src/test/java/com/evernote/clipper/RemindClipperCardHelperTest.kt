package com.evernote.clipper

import android.app.Activity
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemindClipperCardHelperTest {

    @Test
    fun theWholeSaveLabelOnTheClipperCardStaysVisible() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val container = FrameLayout(activity)
        val helper = RemindClipperCardHelper(activity, signIn(), null)
        helper.setContainer(container)

        // as NoteListFragment shows the card for a link on the clipboard
        helper.cardView.showCard(activity)

        val label = container.findViewById<TextView>(R.id.remind_clipper_save).text as Spanned
        val spans = label.getSpans(0, label.length, ForegroundColorSpan::class.java)
        assertEquals(activity.getString(R.string.remind_clipper_save), label.toString())
        assertTrue(spans.isNotEmpty())
        spans.forEach { assertEquals(255, Color.alpha(it.foregroundColor)) }
    }
}
