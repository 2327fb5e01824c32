package com.obnevio.everscan.ui.search

import android.view.View
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VocabularySearchActivityTest {

    @Test
    fun clearButtonShowsWithAQueryAndEmptiesIt() {
        val activity = Robolectric.buildActivity(VocabularySearchActivity::class.java).create().start().get()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        val clear = activity.findViewById<View>(R.id.search_clear)

        search.setText("apple")
        assertEquals(View.VISIBLE, clear.visibility)

        clear.performClick()
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, clear.visibility)
    }
}
