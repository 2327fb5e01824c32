package com.evernote.ui.dialog

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickNoteDialogActivityTest {

    @Test
    fun withoutASignedInAccountTheDialogClosesBeforeSettingUpItsFields() {
        val activity = Robolectric.buildActivity(QuickNoteDialogActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        assertNull(activity.messageField)
    }
}
