package com.obnevio.ralverix.activity

import android.content.Intent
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
class RalveRixContentPlayActivityTest {

    @Test
    fun playbackOfANotebookPageIsTitledWithItsPageNumber() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a signed-in user's pen pages live in the account's database
        signIn()
        // RalveRixContentRealTimeActivity's play button opens the playback with these extras
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixContentPlayActivity::class.java)
            .putExtra("position", 4).putExtra("noteBookGuid", "nb-1").putExtra("dotPageId", 4)
            .putExtra("dotPageGuid", "page-5").putExtra("nbType", 0).putExtra("snapshoot", byteArrayOf(1, 2))
        val activity = Robolectric.buildActivity(RalveRixContentPlayActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.ever_pen_page, "5"), activity.supportActionBar!!.title.toString())
    }
}
