package com.evernote.util.crash

import android.content.Intent
import android.os.Looper
import android.view.View
import com.evernote.AppPrefs
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendCrashWithLogsActivityTest {

    @Test
    fun sendClearsThePendingCrashFlagAndConfirms() {
        AppPrefs.sendCrashesOnStartup.setValue(true)
        // as ENCrashDialogActivity builds it when the user helps fix the issue
        val intent = Intent(RuntimeEnvironment.getApplication(), SendCrashWithLogsActivity::class.java)
        val activity = Robolectric.buildActivity(SendCrashWithLogsActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.positive_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppPrefs.sendCrashesOnStartup.value)
        assertEquals(activity.getString(R.string.logs_sent_successfully), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
