package com.evernote.task.ui.activity

import android.view.View
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskNoteSearchActivityTest {

    @Test
    fun theClearButtonShowsWithAQueryAndEmptiesIt() {
        val activity = Robolectric.buildActivity(TaskNoteSearchActivity::class.java).create().start().get()
        val input = activity.findViewById<EditText>(R.id.et_search_content)
        val clear = activity.findViewById<View>(R.id.iv_search_clear)

        input.setText("milk")
        assertEquals(View.VISIBLE, clear.visibility)

        clear.performClick()

        assertEquals("", input.text.toString())
        assertEquals(View.GONE, clear.visibility)
    }
}
