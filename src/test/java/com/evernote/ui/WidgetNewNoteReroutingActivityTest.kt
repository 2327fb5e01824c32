package com.evernote.ui

import android.content.Intent
import com.obnevio.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetNewNoteReroutingActivityTest {

    @Test
    fun ocrActionIsReroutedToMainActivityInANewTask() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WidgetNewNoteReroutingActivity::class.java)
            .setAction("com.evernote.widget.action.WIDGET_OCR")
        val activity = Robolectric.buildActivity(WidgetNewNoteReroutingActivity::class.java, intent).setup().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra_from_widget_ocr", false))
        val taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(taskFlags, started.flags and taskFlags)
        assertTrue(activity.isFinishing)
    }
}
