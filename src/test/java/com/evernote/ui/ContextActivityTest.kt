package com.evernote.ui

import android.content.Intent
import com.evernote.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextActivityTest {

    @Test
    fun aNoteWithoutAGuidClosesTheContextScreen() {
        signIn()
        // SingleNoteFragment's context item sends these extras; here the note has no guid yet
        val intent = Intent(RuntimeEnvironment.getApplication(), ContextActivity::class.java)
            .putExtra("EXTRA_GUID", "").putExtra("EXTRA_IS_LINKED", false)
            .putExtra("EXTRA_IS_BUSINESS", false).putExtra("EXTRA_IS_DELETED", false)
        val activity = Robolectric.buildActivity(ContextActivity::class.java, intent).create().start().get()

        assertTrue(activity.isFinishing)
    }
}
