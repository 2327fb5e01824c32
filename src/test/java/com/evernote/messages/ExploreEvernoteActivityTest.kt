package com.evernote.messages

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ExploreEvernoteActivityTest {

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    fun aScreenWiderThanTwoCardsShowsTheCardsInTwoColumns() {
        val activity = Robolectric.buildActivity(ExploreEvernoteActivity::class.java).create().start().get()

        val cards = activity.findViewById<RecyclerView>(R.id.scroll_view)
        assertEquals(2, (cards.layoutManager as StaggeredGridLayoutManager).spanCount)
    }
}
