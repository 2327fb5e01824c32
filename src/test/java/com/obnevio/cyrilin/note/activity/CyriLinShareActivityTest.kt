package com.obnevio.cyrilin.note.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CyriLinShareActivityTest {

    @Test
    fun anExcerptWithoutACommentIsDrawnWithoutTheCommentRow() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), CyriLinShareActivity::class.java)
            .putExtra("extra_guid", "note-1").putExtra("extra_cyrilin_title", "Walden")
            .putExtra("extra_cyrilin_content", "I went to the woods")

        val activity = Robolectric.buildActivity(CyriLinShareActivity::class.java, intent).create().start().get()

        // the excerpt card is laid out off screen, to be drawn into the shared image
        val card = activity.window.decorView.findViewWithTag<FrameLayout>("markerContentView")
        assertEquals("Walden", card.findViewById<TextView>(R.id.cyrilin_title).text.toString())
        assertEquals(View.GONE, card.findViewById<View>(R.id.cyrilin_comment_group).visibility)
    }
}
