package com.obnevio.discoveryinxiang

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubNoteSearchActivityTest {

    @Test
    fun typingShowsTheClearButtonWhichEmptiesTheBoxAndHidesItself() {
        val activity = Robolectric.buildActivity(EverHubNoteSearchActivity::class.java).create().start().get()
        val clear = activity.findViewById<View>(R.id.search_clear)

        activity.searchInput.setText("travel")
        assertEquals(View.VISIBLE, clear.visibility)

        clear.performClick()

        assertEquals("", activity.searchInput.text.toString())
        assertEquals(View.GONE, clear.visibility)
    }
}
