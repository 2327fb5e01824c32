package com.obnevio.notebook.activity

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sessionstore.SessionHolder

@RunWith(RobolectricTestRunner::class)
class NotebookActivityTest {

    @After
    fun resetSession() {
        SessionHolder.clearSessionToken()
        SessionHolder.clearAccountId()
    }

    @Test
    fun openedFromTheGraphItHidesTheSharedAndSpaceEntries() {
        signIn()
        // NotebookActivity.startNotebookActivity(context, isFromGraph = true) sends this intent
        val intent = Intent(RuntimeEnvironment.getApplication(), NotebookActivity::class.java)
            .putExtra("FRAGMENT_ID", 75).putExtra("extra_is_from_graph", true).putExtra("extra_from_nr_settings", false)
        val activity = Robolectric.buildActivity(NotebookActivity::class.java, intent).create().get()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.share_with_me).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.space).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mAppBarLayout).visibility)
    }

    @Test
    fun closingTheScreenOpenedFromTheGraphOnANotebookThatIsGoneFinishesIt() {
        signIn()
        SessionHolder.sessionToken = "gone-notebook-guid"
        val intent = Intent(RuntimeEnvironment.getApplication(), NotebookActivity::class.java)
            .putExtra("FRAGMENT_ID", 75).putExtra("extra_is_from_graph", true).putExtra("extra_from_nr_settings", false)
        val controller = Robolectric.buildActivity(NotebookActivity::class.java, intent).create()

        controller.get().findViewById<View>(R.id.mNotebookClose).performClick()

        assertTrue(controller.get().isFinishing)
        assertEquals("", SessionHolder.sessionToken)
        controller.destroy()
    }
}
