package com.evernote.ui

import android.content.Intent
import com.evernote.AppPrefs
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetNewNoteActivityTest {

    @Test
    fun gmailAutoSendBecomesAQuickSendNewNote() {
        signIn()
        // the program's own test option keeps promotion dialogs out of the way
        AppPrefs.TestPrefs.disableDialogs.setValue(true)
        val intent = Intent("com.google.android.gm.action.AUTO_SEND")
            .setClass(RuntimeEnvironment.getApplication(), WidgetNewNoteActivity::class.java)
        val activity = Robolectric.buildActivity(WidgetNewNoteActivity::class.java, intent).create().get()

        assertEquals("com.obnevio.action.CREATE_NEW_NOTE", activity.intent.action)
        assertTrue(activity.intent.getBooleanExtra("QUICK_SEND", false))
        assertTrue(activity.intent.getBooleanExtra("extra_from_widget", false))
    }
}
