package com.evernote.note.composer

import android.os.Bundle
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReminderDialogActivityTest {

    @Test
    fun titleAndDateSurviveRecreationThroughSavedState() {
        val first = Robolectric.buildActivity(ReminderDialogActivity::class.java).setup()
        first.get().findViewById<EditText>(R.id.reminder_title).setText("Call the bank")
        first.get().setReminderDate(1_700_000_000_000L)
        val saved = Bundle()
        first.saveInstanceState(saved)
        assertEquals("Call the bank", saved.getString("SI_REMINDER_TEXT"))

        val second = Robolectric.buildActivity(ReminderDialogActivity::class.java).setup(saved).get()

        assertEquals(1_700_000_000_000L, second.reminderDate)
    }
}
