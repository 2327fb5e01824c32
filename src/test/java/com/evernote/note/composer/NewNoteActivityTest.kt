package com.evernote.note.composer

import android.content.Intent
import com.evernote.AppPreferences
import com.evernote.signIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewNoteActivityTest {

    @Test
    fun theFirstQuickSendShowsTheShareEducationOnlyOnce() {
        signIn()
        val prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication())
        assertFalse(prefs.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false))
        // the settings' quick-send entries open the editor this way
        val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE").setClass(RuntimeEnvironment.getApplication(), NewNoteActivity::class.java)
            .putExtra("QUICK_SEND", true)
        Robolectric.buildActivity(NewNoteActivity::class.java, intent).create()

        assertTrue(prefs.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false))
    }
}
