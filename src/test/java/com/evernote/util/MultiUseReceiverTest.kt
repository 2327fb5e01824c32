package com.evernote.util

import android.content.Intent
import com.evernote.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiUseReceiverTest {

    @Test
    fun dismissingTheUploadNotificationsForgetsTheirCountAndLines() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = AppPreferences.getAppPreferences(app)
        prefs.edit().putInt("upload_count", 3).putString("notification_inbox_lines", "a\nb\nc").putInt("other", 7).commit()

        MultiUseReceiver().onReceive(app, Intent("com.obnevio.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS"))

        assertFalse(prefs.contains("upload_count"))
        assertFalse(prefs.contains("notification_inbox_lines"))
        assertEquals(7, prefs.getInt("other", 0))
    }
}
