package com.evernote.util.crash

import android.content.Intent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ENCrashDialogActivityTest {

    @Test
    fun helpFixOpensTheSendScreenWithTheLegalCopyAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ENCrashDialogActivity::class.java)
            .putExtra("EXTRA_CRASH_LEGAL_COPY", "legal text")
        val activity = Robolectric.buildActivity(ENCrashDialogActivity::class.java, intent).setup().get()

        activity.findViewById<android.view.View>(R.id.help_fix_issue).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SendCrashWithLogsActivity::class.java.name, started.component!!.className)
        assertEquals("legal text", started.getStringExtra("EXTRA_CRASH_LEGAL_COPY"))
        assertTrue(activity.isFinishing)
    }
}
