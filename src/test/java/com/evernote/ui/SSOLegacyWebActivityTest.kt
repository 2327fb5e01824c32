package com.evernote.ui

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SSOLegacyWebActivityTest {

    @Test
    fun answersNotSignedInAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SSOLegacyWebActivity::class.java)
            .putExtra("SOURCE_KEY", "NoteListFragment")
        val activity = Robolectric.buildActivity(SSOLegacyWebActivity::class.java, intent).create().get()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
