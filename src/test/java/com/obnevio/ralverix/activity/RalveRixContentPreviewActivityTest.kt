package com.obnevio.ralverix.activity

import android.content.Intent
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RalveRixContentPreviewActivityTest {

    @Test
    fun aNotebookPageShowsItsOneBasedPageNumber() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a signed-in user's pen pages live in the account's database
        signIn()
        // the real-time screen's "save to note" opens the preview of a notebook page this way
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixContentPreviewActivity::class.java)
            .putExtra("position", 7).putExtra("noteBookGuid", "nb-1").putExtra("dotPageId", 4)
            .putExtra("page_guid", "page-5").putExtra("nbType", 0)
        val activity = Robolectric.buildActivity(RalveRixContentPreviewActivity::class.java, intent).create().get()

        // a notebook page shows its dot page index plus one, not the list position
        assertEquals("5", activity.findViewById<TextView>(R.id.ralverix_realtime_pagenum).text.toString())
    }
}
