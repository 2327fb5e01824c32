package com.evernote.ui.note.nativehistory

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NativeHistoryListActivityTest {

    @Test
    fun aNoteWithNoStoredVersionsShowsTheEmptyState() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NativeHistoryListActivity::class.java)
            .putExtra("GUID", "note-without-history")
        val activity = Robolectric.buildActivity(NativeHistoryListActivity::class.java, intent).setup().get()
        val status = activity.findViewById<View>(R.id.native_history_status)

        // The versions load on the fragment's executor; the result is posted back to the view.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (status.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }

        assertEquals(View.VISIBLE, status.visibility)
        val text = activity.findViewById<TextView>(R.id.native_history_status_text).text.toString()
        assertEquals(activity.getString(R.string.native_note_history_empty), text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.native_history_status_image).visibility)
    }
}
