package com.evernote.note.composer

import android.widget.Button
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickReminderActivityTest {

    @Test
    fun okIsEnabledOnlyWhileTheTitleHasText() {
        val activity = Robolectric.buildActivity(QuickReminderActivity::class.java).setup().get()
        val ok = activity.findViewById<Button>(R.id.reminder_ok)
        val title = activity.findViewById<EditText>(R.id.reminder_title)

        title.setText("Buy milk")
        assertTrue(ok.isEnabled)
        title.setText("")
        assertFalse(ok.isEnabled)
    }
}
