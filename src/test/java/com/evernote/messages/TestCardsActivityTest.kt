package com.evernote.messages

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestCardsActivityTest {

    @Test
    fun itShowsTheShowableCardsWithoutDismissButtons() {
        signIn()
        val activity = Robolectric.buildActivity(TestCardsActivity::class.java).create().start().get()

        val cards = activity.findViewById<ViewGroup>(R.id.scroll_view).getChildAt(0) as LinearLayout
        assertTrue(cards.childCount > 0)
        // cards on this screen are not dismissible: each built card hides its dismiss button
        for (i in 0 until cards.childCount) {
            cards.getChildAt(i).findViewById<View>(R.id.dismiss)?.let { assertEquals(View.GONE, it.visibility) }
        }
    }
}
