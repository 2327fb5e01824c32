package com.obnevio.clipper

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.utils.AccountPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClipperNoteActivityTest {

    @Test
    fun theFirstOpeningShowsTheGuideAndRemembersIt() {
        signIn()
        // the home header's clipper entry starts the screen with no extras
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ClipperNoteActivity::class.java, Intent(app, ClipperNoteActivity::class.java)).create().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.guide_container).visibility)
        assertTrue(AccountPrefs.getBoolean(app, "has_showed_clipper_guide", false))
    }
}
